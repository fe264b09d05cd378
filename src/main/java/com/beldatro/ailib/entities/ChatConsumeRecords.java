/*
 * Wrapper for the page's list of unpaid chat consume records; the field starts as an empty list.
 */
package com.beldatro.ailib.entities;

import java.util.ArrayList;
import java.util.List;

public class ChatConsumeRecords {

    private List<ChatTokenConsumeData> unPayChatConsumeRecords = new ArrayList<>();

    public List<ChatTokenConsumeData> getUnPayChatConsumeRecords() {
        return unPayChatConsumeRecords;
    }
}

/*
 * Field-less event whose arrival alone asks for the H5 page to close.
 */
package com.beldatro.ailib.entities.events;

public class CloseH5PageEvent {
}

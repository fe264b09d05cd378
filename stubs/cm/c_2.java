// Stands in for the Flutter engine: the binary messenger between the plug-in and Dart.
// It plays Dart: delivers Dart's method calls to the handler set on a channel and
// records each message the plug-in sends towards Dart.
package cm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {

    final Map<String, l_2.c_2> handlers = new HashMap<>();
    final Map<String, f_2.d_2> streamHandlers = new HashMap<>();

    /** Every message the plug-in sent to Dart, in order, as "method args". */
    public final List<String> sent = new ArrayList<>();

    void send(String line) {
        sent.add(line);
    }

    /** Dart invokes {@code method} on {@code channel}; returns what the result object got. */
    public String invoke(String channel, String method, Map<String, Object> arguments) {
        l_2.c_2 handler = handlers.get(channel);
        if (handler == null) {
            return "no handler on " + channel;
        }
        String[] answer = {"no answer yet"};
        handler.onMethodCall(new k_2(method, arguments), new l_2.d_2() {
            @Override
            public void success(Object result) {
                answer[0] = "success " + result;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    /** Decodes a Dart map literal given as JSON the way Dart's codec hands it over: whole numbers as Integer. */
    public static Map<String, Object> args(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null && !json.isEmpty()) {
            JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), value(e.getValue())));
        }
        return map;
    }

    private static Object value(JsonElement element) {
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(item -> list.add(value(item)));
            return list;
        }
        if (element.isJsonObject()) {
            return args(element.toString());
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            return text.matches("-?\\d+") ? (Object) Integer.valueOf(text) : (Object) Double.valueOf(text);
        }
        return primitive.getAsString();
    }
}

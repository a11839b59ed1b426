// Stand-in for Unity's com.unity3d.player.UnityPlayer: UnitySendMessage (the Java -> C# call) records
// each message in order and prints it, so runs and tests can read what the game would receive.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    // the `message` argument of every call, in order
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(message);
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}

// Stand-in for the game engine, which is not part of this project: it prints each message
// the app sends to the engine, so that a run shows them.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}

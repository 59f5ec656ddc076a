/*
 * Builds two audio engines on one SDK folder and key, logs both into room lobby, and takes them
 * through a member list, a text message, a recorded voice message played back and one debugger
 * switch. Each engine's sink prints replies and notices tagged with its player's uid. Replies and
 * notices only show up while poll advances the main looper, so every step that waits for one is
 * followed by a poll. The path of bob's recording reaches alice's playback calls through the
 * static lastUrl.
 */
package com.dalravik.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalravik.debugger.debuger_native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A game's part: two players in one room, the member list, a text message, a voice message and
 * one debugger switch, with what comes back through the sinks printed.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatExample {
    /**
     * Written only by a sink on notice 104, whose data is the recorded message's path; it is read
     * after StopRecord and a poll, and a read before then gets null.
     */
    private static String[] lastUrl = new String[1];

    private static audio_engine_native player(final String uid) {
        audio_engine_native e = new audio_engine_native();
        e.SetEventCallback(new audio_engine_sink() {
            @Override
            public void Respond(int type, int ec) {
                System.out.println(uid + " respond type=" + type + " ec=" + ec);
            }

            @Override
            public void Notify(int type, Object obj) {
                // A message notice carries a sheet that can hold several messages, each printed
                // with its id, sender and text.
                if (obj instanceof object_msg_sheet) {
                    object_msg_sheet sheet = (object_msg_sheet) obj;
                    for (int i = 0; i < sheet.GetSize(); i++) {
                        object_msg m = sheet.GetItem(i);
                        System.out.println(uid + " notify type=" + type + " message #" + m.msgid + " from "
                                + m.from_userid + ": " + m.content);
                    }
                } else {
                    System.out.println(uid + " notify type=" + type + " " + obj);
                    if (type == 104) {
                        lastUrl[0] = (String) obj;
                    }
                }
            }
        });
        return e;
    }

    private static void poll(int times) {
        // Advances the paused main looper's clock by 500 ms per count and runs what falls due,
        // e.g. poll(4) moves 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500L * times));
    }

    @Test
    public void voiceChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory("audio_engine_sdk").toFile();
        // Recordings are written into this temporary folder as msg_ files, which is where the path
        // in notice 104 points.
        audio_engine_native.InitSDK(app, folder.getPath());
        audio_engine_native.SetAuthoKey("example-key");

        audio_engine_native alice = player("alice"), bob = player("bob");
        System.out.println("alice login: " + alice.Login("lobby", "alice", "level 12"));
        System.out.println("bob login: " + bob.Login("lobby", "bob", "level 3"));
        poll(1);

        object_user_sheet users = new object_user_sheet();
        alice.GetUserList(users);
        System.out.println("members: " + alice.GetUserCount());
        for (int i = 0; i < users.GetSize(); i++) {
            System.out.println("  " + users.GetItem(i).userid + " (" + users.GetItem(i).userEx + ")");
        }

        // The empty last argument sends to every member, so bob gets a notice with the sheet and
        // alice only a reply.
        System.out.println("alice sends: " + alice.SendMsg(1, "ready?", "", ""));
        System.out.println("bob records: " + bob.StartRecord());
        // Bob records across the 2 s this poll advances; in VoiceChatTest three 500 ms polls give
        // a 1500 ms message.
        poll(4);
        System.out.println("bob stops recording: " + bob.StopRecord(false));
        poll(1);
        String url = lastUrl[0];
        System.out.println("voice message length: " + alice.GetAudioMsgTimeSpan(url) + " ms");
        System.out.println("alice plays it: " + alice.StartPlayout(url) + ", playing=" + alice.IsPlayingAudioMsg());
        poll(4);
        System.out.println("playing after 2 s: " + alice.IsPlayingAudioMsg());

        debuger_native debugger = new debuger_native(alice);
        debugger.SetCallback(msg -> System.out.println("debugger: " + msg));
        // The debugger answers through its callback during the call, and with the key set above it
        // reports the key as set.
        debugger.EnableMonitorNet(true);

        bob.Logout();
        poll(1);
    }
}

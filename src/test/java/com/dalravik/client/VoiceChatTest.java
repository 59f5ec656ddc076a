/*
 * Checks audio_engine_native and debuger_native against the replies and notices they deliver.
 * Every engine built by engine() records its sink calls into the shared list got, as "uid R<type>
 * <ec>" for a reply and "uid N<type> <data>" for a notice, with a message sheet flattened to
 * "from:content;" items. poll() clears that list, advances the main looper 500 ms and returns what
 * arrived, so an assertion on poll() sees only that window's events, in delivery order, across all
 * engines. Each test starts from InitSDK on a fresh temporary folder.
 */
package com.dalravik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import com.dalravik.debugger.debuger_native;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();

    @Before
    public void initSdk() {
        audio_engine_native.InitSDK(app, tmp.getRoot().getPath());
    }

    private audio_engine_native engine(String uid, String room) {
        audio_engine_native e = new audio_engine_native();
        e.SetEventCallback(new audio_engine_sink() {
            public void Respond(int type, int ec) {
                got.add(uid + " R" + type + " " + ec);
            }

            public void Notify(int type, Object obj) {
                String s = String.valueOf(obj);
                if (obj instanceof object_msg_sheet) {
                    object_msg_sheet sheet = (object_msg_sheet) obj;
                    s = "";
                    for (int i = 0; i < sheet.GetSize(); i++) {
                        s += sheet.GetItem(i).from_userid + ":" + sheet.GetItem(i).content + ";";
                    }
                }
                got.add(uid + " N" + type + " " + s);
            }
        });
        // A null room leaves the engine logged out; otherwise Login must answer 0 at once, with
        // uid + "x" as the extra data read back as userEx.
        if (room != null) {
            assertEquals(0, e.Login(room, uid, uid + "x"));
        }
        return e;
    }

    private String poll() {
        got.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return got.toString();
    }

    @Test
    public void sdkStartKeepsTheFolderAndKeyUntilClean() {
        audio_engine_native a = engine("a", "sdk");
        List<String> shown = new ArrayList<>();
        debuger_native d = new debuger_native(a);
        d.SetCallback(shown::add);
        a.StartRecord();
        a.StopRecord(false);
        // A recording's notice 104 carries the path of a msg_ file in the folder given to InitSDK.
        assertTrue(poll().contains("a N104 " + tmp.getRoot() + "/msg_"));
        // With a null folder, recordings go to audio_engine_sdk under external storage.
        audio_engine_native.InitSDK(app, null);
        audio_engine_native.SetAuthoKey("key");
        a.StartRecord();
        a.StopRecord(false);
        assertTrue(poll().contains(Environment.getExternalStorageDirectory() + "/audio_engine_sdk/msg_"));
        d.EnableMonitorNet(true);
        audio_engine_native.CleanSDK();
        d.EnableMonitorNet(true);
        // The first message came while the key was set, the second after CleanSDK; both arrived
        // during the call, with no poll.
        assertTrue(shown.get(0).contains("authokey set") && shown.get(1).contains("authokey not set"));
        // After CleanSDK a new login and a recording both answer 1.
        assertEquals(1, engine("b", null).Login("sdk", "b", ""));
        assertEquals(1, a.StartRecord());
    }

    @Test
    public void aDroppedEngineIsReleasedAndLeavesItsRoom() {
        audio_engine_native a = engine("a", "gc");
        engine("b", "gc");
        // b's engine is unreferenced once engine() returns; up to 20 rounds of collection,
        // finalization and a 500 ms poll give its release time to take b out of the room.
        for (int i = 0; i < 20 && a.GetUserCount() > 1; i++) {
            System.gc();
            System.runFinalization();
            poll();
        }
        assertEquals(1, a.GetUserCount());
    }

    @Test
    public void loginJoinsTheRoomAndRepliesComeOnThePoll() {
        audio_engine_native a = engine("a", "room"), b = engine("b", null);
        // An empty room or uid answers 2 and a uid already in the room answers 4, all leaving b
        // logged out; a second login while logged in also answers 4.
        assertEquals(2, b.Login("", "b", ""));
        assertEquals(2, b.Login("room", "", ""));
        assertEquals(4, b.Login("room", "a", ""));
        assertEquals(0, b.GetLoginStatus());
        assertEquals(0, b.Login("room", "b", ""));
        assertEquals(4, b.Login("room2", "b", ""));
        assertEquals(1, b.GetLoginStatus());
        // a's own login reply was never polled, so it comes first, before the join notice 101 to a
        // and b's reply.
        assertEquals("[a R1 0, a N101 b, b R1 0]", poll());
        b.Logout();
        // Logout takes effect at once; the leave notice 102 to a and b's reply 2 follow on the
        // next poll.
        assertEquals(0, b.GetLoginStatus());
        assertEquals("[a N102 b, b R2 0]", poll());
        assertEquals("[]", poll());
    }

    @Test
    public void membersAreListedFlaggedAndKickedOff() {
        audio_engine_native a = engine("a", "members"), b = engine("b", "members");
        assertEquals(0, a.BlockUser("b", true));
        assertEquals(0, a.DisableSpeaking("b", true));
        assertFalse(b.IsEnableSpeak());
        object_user_sheet list = new object_user_sheet();
        assertEquals(0, a.GetUserList(list));
        assertEquals(2, a.GetUserCount());
        // Members are listed in join order, so item 1 is b, with both flags set by a and userEx
        // bx.
        object_user u = list.GetItem(1);
        assertEquals("btruetruebx", u.userid + u.bDisable + u.bBlocked + u.userEx);
        u = new object_user();
        assertEquals(0, a.GetUser("a", u));
        assertEquals("afalsefalseax", u.userid + u.bDisable + u.bBlocked + u.userEx);
        assertEquals(5, a.GetUser("zz", u));
        assertEquals(5, a.KickOff("zz"));
        // Drops the queued events so the next poll shows only the kick.
        poll();
        assertEquals(0, a.KickOff("b"));
        assertEquals(0, b.GetLoginStatus());
        assertEquals(1, a.GetUserCount());
        // a sees b leave and gets reply 3; the kicked b gets notice 103 with the room name, and a
        // later GetUserList from b answers 3.
        assertEquals("[a N102 b, a R3 0, b N103 members]", poll());
        assertEquals(3, b.GetUserList(list));
        // In these tests each of Enable's three flags gates one group of calls, the room calls,
        // the live voice switches and the text messages; a call in a switched-off group answers 6.
        a.Enable(false, true, true);
        assertEquals(6, a.GetUserList(list));
        assertEquals(0, a.GetUserCount());
    }

    @Test
    public void liveVoiceSwitchesAreKept() {
        audio_engine_native a = engine("a", null);
        assertTrue(a.IsEnableSpeak() && a.IsEnablePlayout());
        assertEquals(0, a.EnableSpeak(false));
        assertEquals(0, a.EnablePlayout(false));
        assertFalse(a.IsEnableSpeak() || a.IsEnablePlayout());
        assertEquals(0, a.SetPlayoutVolume(0));
        // Volumes 0 through 100 are accepted; 101 and -1 answer 2.
        assertEquals(2, a.SetPlayoutVolume(101));
        assertEquals(2, a.SetPlayoutVolume(-1));
        a.Enable(true, false, true);
        assertEquals(6, a.EnableSpeak(true));
        assertEquals(6, a.EnablePlayout(true));
        a.SetSpeakerphoneOn(app, true);
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    @Test
    public void voiceMessagesAreRecordedAndPlayed() {
        audio_engine_native a = engine("a", null), b = engine("b", null);
        assertEquals(0, a.StartRecord());
        assertEquals(4, a.StartRecord());
        poll();
        poll();
        // Three 500 ms polls make the 1500 ms that GetAudioMsgTimeSpan reports below; a second
        // StartRecord while recording answered 4.
        poll();
        assertTrue(a.IsRecordingAudioMsg());
        assertEquals(0, a.StopRecord(false));
        assertFalse(a.IsRecordingAudioMsg());
        // The only event is a's notice 104; the regex strips the list around it, leaving the path.
        String url = poll().replaceAll("\\[a N104 (.*)]", "$1");
        assertEquals(1500, b.GetAudioMsgTimeSpan(url));
        assertTrue(b.IsAudioMsgLocalExsit(url));
        assertEquals(0, b.StartPlayout(url));
        poll();
        poll();
        // After two polls (1 s) the 1500 ms message still plays; the third poll brings reply 7
        // with 0 and playback has ended, so StopPlayout then answers 4.
        assertTrue(b.IsPlayingAudioMsg());
        assertEquals("[b R7 0]", poll());
        assertFalse(b.IsPlayingAudioMsg());
        assertEquals(4, b.StopPlayout());
        b.StartPlayout(url);
        assertEquals(0, b.StopPlayout());
        // An unknown path answers 7 to StartPlayout, -1 for its length and false for existence.
        assertEquals(7, b.StartPlayout(url + "x"));
        assertEquals(-1, b.GetAudioMsgTimeSpan(url + "x"));
        assertFalse(b.IsAudioMsgLocalExsit(url + "x"));
        a.StartRecord();
        // StopRecord(true) answers 0 but no notice 104 follows, and a second stop answers 4; the
        // poll holds a single b R7 0.
        assertEquals(0, a.StopRecord(true));
        assertEquals(4, a.StopRecord(false));
        assertEquals("[b R7 0]", poll());
    }

    @Test
    public void textMessagesReachTheirRecipientsAndHistory() {
        audio_engine_native a = engine("a", "chat"), b = engine("b", "chat"), c = engine("c", "chat");
        // c switches off text messages, so c gets no notice 105, and its send and history calls
        // answer 6.
        c.Enable(true, true, false);
        poll();
        assertEquals(0, a.SendMsg(1, "hi", "", ""));
        // The fourth argument names one recipient: psst reaches only b, and an unknown uid answers
        // 5.
        assertEquals(0, a.SendMsg(1, "psst", "", "b"));
        assertEquals(5, a.SendMsg(1, "x", "", "zz"));
        assertEquals(6, c.SendMsg(1, "x", "", ""));
        assertEquals(6, c.GetHistoryMsgList(0, 9));
        assertEquals("[a R6 0, a R6 0, b N105 a:hi;, b N105 a:psst;]", poll());
        c.Enable(true, true, true);
        assertEquals(0, c.GetHistoryMsgList(0, 9));
        // b's history holds hi then psst, so start 1 with count 1 returns psst, while c's holds
        // only hi; a negative start answers 2.
        assertEquals(0, b.GetHistoryMsgList(1, 1));
        assertEquals(2, b.GetHistoryMsgList(-1, 1));
        assertEquals("[b N106 a:psst;, c N106 a:hi;]", poll());
    }

    @Test
    public void debuggerSwitchesAnswerWithMessages() {
        audio_engine_native a = engine("a", "dbg");
        debuger_native d = new debuger_native(a);
        List<String> shown = new ArrayList<>();
        d.SetCallback(shown::add);
        assertEquals(0, d.EnableMonitorUserDelay(true));
        assertEquals(0, d.EnableMonitorAudioDelay(false));
        // An unknown saved file answers 7, and pausing or stopping playout saving with nothing
        // running answers 4; none of these adds a message, as the final list shows.
        assertEquals(7, d.PlaySavedFile(99999, true));
        assertEquals(4, d.PlayPause(true));
        assertEquals(4, d.EnableSavePlayout(false));
        assertEquals(0, d.EnableSaveRecord(true));
        poll();
        poll();
        assertEquals(0, d.EnableSaveRecord(false));
        // The two monitor switches and save record on gave messages 0 to 2, so index 3 is the save
        // record off line, whose file id the regex takes; the two polls before it make its 1000
        // ms.
        String id = shown.get(3).replaceAll(".*file (\\d+),.*", "$1");
        assertEquals(0, d.PlaySavedFile(Integer.parseInt(id), true));
        assertEquals(0, d.PlayPause(true));
        assertEquals("[monitor user delay on: 1 members in room dbg, monitor audio delay off: playout on, "
                + "save record on, save record off: file " + id + ", 1000 ms, play saved file " + id + ": on, 1000 ms, "
                + "saved file " + id + " paused]", shown.toString());
    }
}

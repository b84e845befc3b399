package com.ghlm.aligames;

import android.content.Context;
import android.media.AudioManager;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcVoiceEventHandler;
import com.talkray.arcvoice.client.ArcVoiceClient;

import java.io.IOException;
import java.util.Map;

import mobi.normerio.app.ptt.client.PttClient;
import mobi.normerio.lib.phone.PhoneNumber;
import mobi.normerio.lib.session.SessionConnector;
import mobi.normerio.lib.session.SessionManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Example of the voice library's push-to-talk session, run from the start:
 * {@code call com.ghlm.aligames.PushToTalk talk FRIEND MS}. It does the host's part (the stand-in
 * session server, the caller registered as player1, the AudioManager), then calls the library as
 * an app would, on a thread of its own, printing each step.
 */
public class PushToTalk {
    public static void talk(final String friend, final int ms) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        PttClient.startServer();
        ArcVoiceClient.INSTANCE.register(app, new PhoneNumber(ArcRegion.BEIJING.countryCode, "player1"), new ArcVoiceEventHandler() {
            public void onRegister() { }
            public void onError(ArcError arcError) { }
            public void onCallStatusUpdate(Map memberStatusMap) { }
            public void onCallConnected() { System.out.println("talk: session started"); }
            public void onCallDisconnected() { System.out.println("talk: session ended"); }
        });
        SessionManager.INSTANCE.setAudioManager((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        new Thread(() -> {
            SessionConnector connector = new SessionConnector();
            int answer = connector.connect(friend);
            System.out.println("talk: connect(" + friend + ") -> " + answer + (answer == 1 ? " (session " + connector.getSessionId()
                    + " at " + connector.getHost() + ":" + connector.getDestPort() + ")" : answer == 2 ? " (refused)" : " (no server)"));
            if (answer != 1) return;
            int before = PttClient.audioPacketsSentBack();
            SessionManager.INSTANCE.startSession(connector.getSessionId(), connector.getHost(), connector.getDestPort(), false, true);
            System.out.println("talk: startSession -> in session " + SessionManager.INSTANCE.isInSession());
            step(ms, "muteMic", SessionManager.INSTANCE::muteMic);
            step(ms, "unmuteMic", SessionManager.INSTANCE::unmuteMic);
            step(ms, "enableSpeaker", SessionManager.INSTANCE::enableSpeaker);
            step(ms, "disableSpeaker", SessionManager.INSTANCE::disableSpeaker);
            step(ms, "stopSession", SessionManager.INSTANCE::stopSession);
            System.out.println("talk: the relay sent back " + (PttClient.audioPacketsSentBack() - before) + " audio packets");
        }, "push-to-talk").start();
    }

    /** After a fifth of the talk's time, one call to the library. */
    private static void step(int ms, String name, Runnable call) {
        try {
            Thread.sleep(ms / 5);
        } catch (InterruptedException stopped) {
            return;
        }
        System.out.println("talk: " + name);
        call.run();
    }
}

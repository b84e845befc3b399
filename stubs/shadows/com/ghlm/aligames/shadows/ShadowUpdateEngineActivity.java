/*
 * Stand-in for the native resource updater behind UpdateEngineActivity. There is no update server:
 * a run reports through the class's own Notify* callbacks that the copied artres is up to date
 * (local and latest version both read from artres/version.meta) and ends. Each call is printed and
 * kept by EngineLog.
 */
package com.ghlm.aligames.shadows;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UpdateEngineActivity.class)
public class ShadowUpdateEngineActivity {

    /** Runs on the update thread, as the native updater does. */
    @Implementation
    protected static void nativeStartResourceUpdate() {
        EngineLog.call("nativeStartResourceUpdate");
        UpdateEngineActivity.NotifyStart("正在检查资源版本");
        String version = String.valueOf(getDocResVersion(UpdateEngineActivity.getAssetsOutDir() + "/artres"));
        UpdateEngineActivity.NotifyLocalVersion(version);
        UpdateEngineActivity.NotifyLatestVersion(version);
        UpdateEngineActivity.NotifyStep(100);
        UpdateEngineActivity.NotifyEnd();
    }

    /** Called after the player agreed to a large download: there is nothing left to fetch. */
    @Implementation
    protected static void nativeContinueResourceUpdate() {
        EngineLog.call("nativeContinueResourceUpdate");
        UpdateEngineActivity.NotifyStep(100);
        UpdateEngineActivity.NotifyEnd();
    }

    /** The version attribute of the root of dir/version.meta, -1 when absent or unreadable. */
    @Implementation
    protected static int getDocResVersion(String path) {
        int version = -1;
        File meta = new File(path, "version.meta");
        if (meta.isFile()) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                String text = factory.newDocumentBuilder().parse(meta).getDocumentElement().getAttribute("version");
                version = Integer.parseInt(text.trim());
            } catch (Exception e) {
                version = -1;
            }
        }
        EngineLog.call("getDocResVersion", path);
        return version;
    }

    @Implementation
    protected static int nativemountArtresTest(String sPath) {
        EngineLog.call("nativemountArtresTest", sPath);
        return 0;
    }
}

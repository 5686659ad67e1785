/*
 * Registers each text resource with the native layer by name, with its enum ordinal as the type
 * code and its Android string ID. Every resource is sent, and no total count is passed.
 */
package com.vc.gui.logic;

import com.vc.app.App;
import com.vc.data.enums.TextResource;
import com.vc.jnilib.convention.JniMethodConvention;

public class TextLoadHelper {
    private static final String TAG = "TextLoadHelper";
    private static final boolean PRINT_LOG = false;

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    public void loadResToJni(TextResource... resources) {
        for (TextResource resource : resources) {
            int stringId = resource.getStringId();
            String resName = resource.getResName();
            // Since the type code is the ordinal, reordering TextResource constants changes the
            // codes the native side receives.
            int type = resource.ordinal();
            getJniManager().SDL_Cmd_LoadStringId(resName, type, stringId);
        }

    }
}

/*
 * Posts enum-named commands to an Android Handler, using each constant's ordinal as the message
 * code so that commands can be sent, delayed and removed by enum value.
 */
package com.vc.utils;

import android.os.Handler;
import android.os.Message;

public class MessageSender <T extends Enum<T>>  {

    private final Handler mHandler;

    public MessageSender(Handler handler) {
        mHandler = handler;
    }

    public void removeCommands(T command) {
        mHandler.removeMessages(command.ordinal());
    }

    public boolean sendCommand(T command){
        return sendCommand(command, 0);
    }

    public boolean sendCommand(T command, long delay){
        return sendCommand(command.ordinal(), delay);
    }

    public boolean sendCommand(int command, long delay){
        // The ordinal fills what, arg1, arg2 and obj, so a handler can read it from any of them;
        // removeCommands matches on what.
        final Message message = mHandler.obtainMessage(command, command, command, command);
        // A delay of zero or less posts immediately.
        return delay > 0 ? mHandler.sendMessageDelayed(message, delay) : mHandler.sendMessage(message);
    }

}

// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: marks messages with
// content beside text.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message that carries an image; a null url means it has none. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}

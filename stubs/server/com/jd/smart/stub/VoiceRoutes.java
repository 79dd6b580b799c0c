package com.jd.smart.stub;

/**
 * Stand-in: the chat's file upload (files.example/file/uploadFile.action, multipart, one part
 * named "upload"), where the chat SDK puts a recorded voice message (a Speex file) before it sends
 * the voice message with the path answered here. Each upload is kept in "chat_voices" with its
 * file name, path, size and whether it starts with the Speex header ("speex").
 */
public class VoiceRoutes implements Routes {

    public void register(final BackendServer server) {
        server.on("files.example", "/file/uploadFile.action", new Handler() {
            public Reply handle(Request request) throws Exception {
                return ChatRoutes.keepUpload(server, request, "chat_voices", "jfs/voice/", "voice.spx");
            }
        });
    }
}

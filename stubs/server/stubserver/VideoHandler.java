package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Replacement server (stubs/server): the video profile. The upload takes the recording in numbered
 * parts, one multipart POST each (chunk_number "<part>_<total>", chunk_video in Base64); a part
 * sent again replaces the earlier copy, as a resumed upload resends the last accepted part. The
 * last part joins them into the user's stored video, which the resume's "basic" then names (video)
 * and GET <user_id>.mp4 on the upload's path serves. The delete path removes it.
 */
public class VideoHandler {

    private final ApiServer server;

    public VideoHandler(ApiServer server) {
        this.server = server;
        server.route("rest_add_video_profile", this::add);
        server.route("rest_delete_video_profile", this::delete);
    }

    public Object add(Request request) {
        if (request.method.equals("GET")) {
            byte[] video = server.store.videos.get(request.tail.replaceAll("^/|\\.mp4$", ""));
            return video == null ? Reply.error("2", "No such video") : video;
        }
        String userId = request.param("user_id");
        String[] number = request.param("chunk_number").split("_");
        int part = Integer.parseInt(number[0]);
        int total = Integer.parseInt(number[1]);
        List<byte[]> parts = server.store.videoUploads.computeIfAbsent(userId, id -> new ArrayList<>());
        if (part == 1) {
            parts.clear();
        }
        if (part > parts.size() + 1) {
            return upload(Reply.error("2", "Part " + (parts.size() + 1) + " is missing"));
        }
        byte[] bytes = Base64.getMimeDecoder().decode(request.param("chunk_video"));
        if (part <= parts.size()) {
            parts.set(part - 1, bytes);
        } else {
            parts.add(bytes);
        }
        if (part < total) {
            return upload(Reply.ok("Part " + part + " of " + total + " received"));
        }
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        for (byte[] received : parts) {
            video.write(received, 0, received.length);
        }
        server.store.videos.put(userId, video.toByteArray());
        server.store.videoUploads.remove(userId);
        JsonObject data = new JsonObject();
        data.addProperty("filePath", server.url() + server.strings.get("rest_add_video_profile") + "/" + userId + ".mp4");
        JsonObject user = server.store.users.get(userId);
        if (user != null) {
            user.getAsJsonObject("basic").add("video", data.get("filePath"));
        }
        JsonObject reply = Reply.ok("Your video profile has been uploaded");
        reply.add("data", data);
        return upload(reply);
    }

    /** The upload's replies wrap the common reply: {"success":"Y","response":{code,msg,data}}. */
    private static JsonObject upload(JsonObject response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "Y");
        reply.add("response", response);
        return reply;
    }

    JsonObject delete(Request request) {
        if (server.store.videos.remove(request.param("user_id")) == null) {
            return Reply.error("2", "There is no video profile to delete");
        }
        JsonObject user = server.store.users.get(request.param("user_id"));
        if (user != null) {
            user.getAsJsonObject("basic").remove("video");
        }
        return Reply.ok("Your video profile has been deleted");
    }
}

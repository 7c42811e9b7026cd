package standin;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the fusion server's compat-update check and the update packages it offers. Part of
 * {@link StandInServer}. A test or run puts an update on offer (type "1" patch, "2" diff, "3" full,
 * "4" browser) with the package bytes; /sdk/check/compatupdate answers it with the package's url, md5
 * and length, or update type "0" when nothing is offered or the request shows the package already in
 * place (patch_version, or the apk's md5). /sdk/update/package serves the bytes, honouring Range.
 */
public class FusionUpdateRoutes {

    private final StandInServer server;
    private final Map<String, byte[]> packages = new ConcurrentHashMap<String, byte[]>();
    private volatile Map<String, Object> offer;

    FusionUpdateRoutes(StandInServer server) {
        this.server = server;
        server.route("/sdk/check/compatupdate", this::check);
        server.route("/sdk/update/package", request -> {
            byte[] bytes = packages.get(request.get("md5"));
            return bytes == null ? new StandInServer.Reply(404, "no package") : bytes;
        });
    }

    /**
     * Offers a patch ("1", pkg = the patch file), a full apk ("3") or a browser update ("4", pkg = the
     * apk the page links to).
     */
    public void offer(String updateType, String isForce, String isConfirm, String title, String remark, byte[] pkg) {
        String md5 = put(pkg);
        offer(updateType, isForce, isConfirm, title, remark, md5, pkg.length, md5);
    }

    /** Offers a diff ("2"): the bsdiff patch from the installed apk to the new one. */
    public void offerDiff(String isForce, String isConfirm, String title, String remark, byte[] installedApk,
                          byte[] newApk) throws Exception {
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        Diff.diff(installedApk, newApk, diff);
        byte[] patch = diff.toByteArray();
        offer("2", isForce, isConfirm, title, remark, put(patch), patch.length, put(newApk));
    }

    private void offer(String updateType, String isForce, String isConfirm, String title, String remark,
                       String md5, long length, String fullMd5) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("update_type", updateType);
        data.put("is_force", isForce);
        data.put("is_confirm", isConfirm);
        data.put("title", title);
        data.put("remark", remark);
        data.put("md5", md5);
        data.put("url", packageUrl(md5));
        data.put("length", length);
        data.put("full_md5", fullMd5);
        data.put("full_url", packageUrl(fullMd5));
        offer = data;
    }

    private Object check(StandInServer.Request request) {
        Map<String, Object> data = offer;
        if (data == null || ("1".equals(data.get("update_type")) && data.get("md5").equals(request.get("patch_version")))
                || (!"1".equals(data.get("update_type")) && data.get("full_md5").equals(request.get("md5")))) {
            data = new HashMap<String, Object>();
            data.put("update_type", "0");
            data.put("is_force", "0");
        }
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("code", 0);
        body.put("msg", "");
        body.put("data", data);
        return body;
    }

    private String packageUrl(String md5) {
        return server.url() + "/sdk/update/package?md5=" + md5;
    }

    private String put(byte[] bytes) {
        String md5 = md5(bytes);
        packages.put(md5, bytes);
        return md5;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

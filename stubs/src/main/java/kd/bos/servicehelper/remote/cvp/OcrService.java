package kd.bos.servicehelper.remote.cvp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;

/**
 * Stand-in for the ai/cvp OCR service, a device-like service. Its licence check always refuses,
 * whatever groups or templates are asked for. Recognition reads the image the url names (a
 * "data:...;base64," url, or a path or download url of the image file service) and takes the
 * image's content, a JSON object, as what is printed on it: the answer is a JSON string
 * {"success", "errorMsg", "data"} whose data holds those fields (plus side and cardType for a
 * card), or success false when the image cannot be read or holds no such object.
 */
public class OcrService {

    public Boolean checkCVPLicense8(String[] groupNumbers, String[] templateNumbers) {
        return Boolean.FALSE;
    }

    /** Card recognition: the fields printed on the card, with the side and card type asked for. */
    public String distinguishOcrImage(String url, String side, String cardType) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("side", side);
        extra.put("cardType", cardType);
        return recognise(url, extra);
    }

    /** Face detection: what the image holds. */
    public String distinguishOcrImage(String url) {
        return recognise(url, new LinkedHashMap<>());
    }

    private static String recognise(String url, Map<String, Object> extra) {
        JSONObject result = new JSONObject();
        JSONObject content;
        try {
            content = JSON.parseObject(new String(read(url), StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            result.put("success", false);
            result.put("errorMsg", "image not recognised: " + e.getMessage());
            return result.toJSONString();
        }
        if (content == null) {
            result.put("success", false);
            result.put("errorMsg", "image not recognised: empty");
            return result.toJSONString();
        }
        content.putAll(extra);
        result.put("success", true);
        result.put("data", content);
        return result.toJSONString();
    }

    private static byte[] read(String url) throws IOException {
        if (url != null && url.startsWith("data:")) {
            return Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1));
        }
        String path = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
        try (InputStream in = FileServiceFactory.getImageFileService().getInputStream(path)) {
            return in.readAllBytes();
        }
    }
}

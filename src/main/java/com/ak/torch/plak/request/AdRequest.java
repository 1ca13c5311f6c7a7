/*
 * Builds the ad-fetch request for one slot and decodes the server's reply into ads. buildBody
 * gathers device, screen, network, app and slot fields into one JSON object and returns it as
 * UTF-8 bytes. getConfig takes the base request, adds an m2id cookie and passes it with this
 * instance's AES key to RequestEncryptor. parse decrypts the reply with the same cached key, reads
 * the JSON envelope and turns each usable entry of "ads" into an AdData tagged with an AdMeta
 * built from the request config. The key lives only in this instance, so the instance that built
 * the request must also parse its reply.
 */
package com.ak.torch.plak.request;

import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.crypto.AesKeys;
import com.ak.base.crypto.Md5Utils;
import com.ak.base.http.HttpRequest;
import com.ak.base.log.AkLogger;
import com.ak.base.utils.DateUtils;
import com.ak.base.utils.DeviceInfo;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.LocationHelper;
import com.ak.base.utils.NetworkUtils;
import com.ak.base.utils.PackageUtils;
import com.ak.base.utils.ScreenUtils;
import com.ak.base.utils.StringUtils;
import com.ak.torch.base.b.ResponseData;
import com.ak.torch.base.c.AdMeta;
import com.ak.torch.base.c.AdRequestBuilder;
import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;
import com.ak.torch.base.c.SpaceConfig;
import com.ak.torch.base.config.AdConfig;
import com.ak.torch.base.util.RequestEncryptor;
import com.ak.torch.core.request.BaseAdRequest;
import com.ak.torch.core.track.ErrorReporter;
import com.ak.torch.plak.url.AdData;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求
 */
public final class AdRequest extends BaseAdRequest {
    /**
     * Key shared by getConfig and parse. It is null until getAesKey first runs and is then kept
     * for the life of the instance.
     */
    private byte[] aesKey;
    /**
     * Cached result of buildUid. The empty string means "not computed yet", so a hash that failed
     * is tried again on the next call.
     */
    private String uid = "";

    /**
     * The builder is kept by the superclass and read below as config, for the slot, space, request
     * id and loader settings.
     */
    public AdRequest(AdRequestBuilder config) {
        super(config);
    }

    @Override
    public byte[] buildBody() {
        // Stays empty if any step below throws, because the catch swallows every exception and
        // this initial value is returned. For example, a longitude text that Double.parseDouble
        // cannot read makes the whole body an empty array rather than null.
        byte[] bytes = new byte[0];
        try {
            JSONObject body = new JSONObject();
            body.put("pver", 4);
            body.put("sdkv", AdConfig.getSdkVersion());
            body.put("sdkcorev", "3107");
            //推广渠道
            body.put("channelid", 7);
            //平台
            body.put("os", 1);
            //os版本
            body.put("osv", DeviceInfo.getOsVersion());
            //os版本-int
            body.put("osvint", DeviceInfo.getSdkInt());
            //IMEI
            body.put("imei", DeviceInfo.getDeviceId2());
            //IMSI
            body.put("imsi", DeviceInfo.getSubscriberId2());
            //Android ID
            body.put("androidid", DeviceInfo.getAndroidId());
            //MAC 地址
            body.put("mac", DeviceInfo.getMacAddress(AppContext.getContext()));
            //机型
            body.put("model", DeviceInfo.getModel());
            //分辨率短边
            body.put("sw", ScreenUtils.getShortSide());
            //分辨率长边
            body.put("sh", ScreenUtils.getLongSide());
            //屏幕密度
            body.put("dip", ScreenUtils.getDensity());
            //设备品牌
            body.put("brand", String.valueOf(DeviceInfo.getBrand()));
            //设备序列
            body.put("serialid", String.valueOf(DeviceInfo.getSerial()));
            //m2id
            body.put("m2id", DeviceInfo.getUniqueId());
            // finger print
            body.put("fp", AdConfig.getFingerPrint());
            //位置信息-经度
            body.put("lon", Double.parseDouble(LocationHelper.getInstance().getLongitude()));
            //位置信息-纬度
            body.put("lat", Double.parseDouble(LocationHelper.getInstance().getLatitude()));
            //运营商
            body.put("carrier", DeviceInfo.getOperator());
            //横屏
            body.put("so", ScreenUtils.getOrientation());
            //已接连网络
            body.put("net", NetworkUtils.getNetworkType());
            //当前时间
            body.put("time", String.valueOf(DateUtils.currentTimeMillisOrZero()));
            //bssid
            body.put("bssid", NetworkUtils.getConnectedBssid());
            //媒体应用版本
            body.put("appv", PackageUtils.getVersionName(AppContext.getContext().getPackageName()));
            body.put("appvint", PackageUtils.getVersionCode(AppContext.getContext().getPackageName()));
            //App名字
            body.put("appname", PackageUtils.getAppName(AppContext.getContext().getPackageName()));
            //应用包名
            body.put("apppkg", AppContext.getContext().getPackageName());
            // appchannel is sent only when appId is non-empty; a null or empty value leaves the
            // key out of the body.
            if (!TextUtils.isEmpty(AdConfig.appId)) {
                body.put("appchannel", AdConfig.appId);
            }
            // The same debug flag also picks the test host in getName, so test requests are marked
            // istest 1.
            body.put("istest", AdConfig.debugEnabled ? 1 : 0);
            body.put("adtype", config.getSlot());
            // utag is a single string joined by "_", and extra is always a JSON object. Either may
            // be empty when the caller's sets are missing or over the limit.
            body.put("utag", buildUtag("_", config.getConfig().getUtags()));
            body.put("extra", buildExtra(config.getConfig().getExtras()));

            //start --------------广告位配置--------------|
            SpaceConfig adPageInfo = config.getLoaderConfig();
            // spaces is a JSON array but always holds exactly one object, the loader's space.
            JSONArray adSpaces = new JSONArray();
            JSONObject object = new JSONObject();
            JsonUtils.putSafely(object, "adspaceid", adPageInfo.getSpaceId());
            // 广告数量限制
            int adCountLimit = config.getAdCountLimit(100);
            // A limit of zero or below leaves adnum out entirely instead of sending a non-positive
            // count.
            if (adCountLimit > 0) {
                JsonUtils.putSafely(object, "adnum", adCountLimit);
            }
            //客户端控制尺寸
            TorchAdSpace adSpace = config.getAdSpace();
            // Each optional ad-space field is written only when present. The page channel is also
            // skipped when it is an empty string.
            if (adSpace.getmSizes() != null) {
                JsonUtils.putSafely(object, "sizes", adSpace.getmSizes());
            }
            if (adSpace.getmAdInfoTypes() != null) {
                JsonUtils.putSafely(object, "adinfo_type", adSpace.getmAdInfoTypes());
            }
            if (adSpace.getmTestIds() != null) {
                JsonUtils.putSafely(object, "ab_test_ids", adSpace.getmTestIds());
            }
            if (adSpace.getmKeyWorkds() != null) {
                JsonUtils.putSafely(object, "keywords", adSpace.getmKeyWorkds());
            }
            if (!TextUtils.isEmpty(adSpace.getmPageChannel())) {
                JsonUtils.putSafely(object, "channel", adSpace.getmPageChannel());
            }
            adSpaces.put(object);
            body.put("spaces", (adSpaces));
            //end --------------广告位配置--------------|

            body.put("uid", buildUid());
            // Fields after this point are optional and appear only when the caller set them.
            body.put("reqtype", config.getConfig().getRequestType());
            //start --------------推荐请求新增--------------|
            if (config.getConfig().getRecommendTagIds() != null && config.getConfig().getRecommendTagIds().size() > 0) {
                // Tag ids are joined with "_", for example ["a","b"] becomes "a_b". A null or
                // empty list leaves recom_tagid out.
                body.put("recom_tagid", TextUtils.join("_", config.getConfig().getRecommendTagIds()));
            }
            if (!TextUtils.isEmpty(config.getConfig().getRecommendAppName())) {
                body.put("recom_appname", config.getConfig().getRecommendAppName());
                // recom_apppkg is nested under the name check, so a package given without an app
                // name is dropped.
                if (!TextUtils.isEmpty(config.getConfig().getRecommendAppPackage())) {
                    body.put("recom_apppkg", config.getConfig().getRecommendAppPackage());
                }
            }
            int reqTimes = config.getConfig().getRequestTimes();
            // Integer.MIN_VALUE marks "not set" and leaves reqtimes out; every other value,
            // including 0 and negatives, is sent.
            if (reqTimes != Integer.MIN_VALUE) {
                body.put("reqtimes", reqTimes);
            }
            AkLogger.debug(body.toString());
            bytes = body.toString().getBytes("UTF-8");
        } catch (Exception ignored) {
        }
        return bytes;
    }

    /**
     * Trims each tag with trimToUtf8Limit, drops tags that become empty and joins the rest with
     * sep. A set of more than 20 tags is rejected whole and gives "". HashSet order is not fixed,
     * so the order of tags in the result can vary.
     */
    private static String buildUtag(CharSequence sep, HashSet<String> utag) {
        StringBuilder result = new StringBuilder();
        if (utag == null) return "";
        if (utag.size() > 20) {
            AkLogger.debug("utag数量超过限制！");
            return "";
        }
        for (String original : utag) {
            String value = StringUtils.trimToUtf8Limit(original);
            if (!value.isEmpty()) {
                // Every kept value is prefixed with sep. {"a","b"} builds "_a_b", and the
                // substring below returns "a_b"; this strips exactly one character, which matches
                // the one-character separator used by buildBody.
                result.append(sep).append(value);
                AkLogger.debug("extra \"" + original + "\" 校验通过");
            }
        }
        // A length of 1 or less means no tag survived, so "" is returned.
        if (result.length() > 1) {
            return result.substring(1, result.length());
        }
        return "";
    }

    /**
     * Same 20-entry cap as buildUtag, but returns an empty object rather than null, so the body
     * always carries an extra object. Entries whose key or value trims to empty are dropped.
     */
    private static JSONObject buildExtra(HashMap<String, String> extra) {
        JSONObject result = new JSONObject();
        if (extra == null) return result;
        if (extra.size() > 20) {
            AkLogger.debug("extra数量超过限制！");
            return result;
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            String key = StringUtils.trimToUtf8Limit(entry.getKey());
            String value = StringUtils.trimToUtf8Limit(entry.getValue());
            if (!key.isEmpty() && !value.isEmpty()) {
                JsonUtils.putSafely(result, key, value);
                AkLogger.debug("extra \"" + key + ":" + value + "\" 校验通过");
            }
        }
        return result;
    }

    @Override
    public String getName() {
        // The host depends only on AdConfig.debugEnabled, so switching that flag switches both the
        // endpoint and the istest field.
        return AdConfig.debugEnabled ? "http://test-m.adserver.example/adsdk?pver=4"
                : "http://show-m.adserver.example/adsdk?pver=4";
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * MD5 of the device id text, the package name and the context's hashCode, computed once per
     * instance. String.valueOf turns a null device id into "null". If hashing throws, uid stays
     * empty, the body gets "", and the next call tries again.
     */
    private String buildUid() {
        if (TextUtils.isEmpty(uid)) {
            try {
                uid = Md5Utils.md5(String.valueOf(DeviceInfo.getDeviceId2())
                        + AppContext.getContext().getApplicationInfo().packageName
                        + AppContext.getContext().hashCode());
            } catch (Exception ignored) {
            }
        }
        return uid;
    }

    @Override
    public HttpRequest getConfig() {
        // The cookie is set before encryption so that it is part of the request handed to the
        // encryptor.
        HttpRequest request = super.getConfig();
        request.setCookie("m2id=" + DeviceInfo.getUniqueId());
        //对请求参数进行加密
        try {
            // A failure is reported as 11000002 and this method then returns null, so callers must
            // handle a null request.
            request = RequestEncryptor.encryptRequest(request, getAesKey());
        } catch (Throwable throwable) {
            new ErrorReporter(11000002, "请求加密失败").setThrowable(throwable).report();
            request = null;
        }
        return request;
    }

    private byte[] getAesKey() {
        // The first call fixes the key for this instance. Later calls, including the one in parse,
        // return the same array.
        if (aesKey == null) {
            aesKey = AesKeys.generateAesKey();
        }
        return aesKey;
    }

    @Override
    public ResponseData parse(byte[] originRespData) {
        final ResponseData result = new ResponseData();
        List<BaseAd> adDataList;
        //返回的广告数据
        Resource<List<BaseAd>> response;
        byte[] rawRespData;
        try {
            //解密响应数据
            byte[] key = getAesKey();
            String iv = "7876348472611109";
            // With no key or a null reply, decryption is skipped and an empty array is used. That
            // decodes to "", which new JSONObject rejects, so the result is 11000007.
            if (key != null && key.length > 0 && originRespData != null) {
                // With NoPadding the cipher text must be a whole number of 16-byte blocks, or
                // doFinal throws and the decrypt error path is taken.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes()));
                rawRespData = cipher.doFinal(originRespData);
            } else {
                rawRespData = new byte[0];
            }
        } catch (Throwable throwable) {
            result.result = decryptErrorResponse(throwable);
            return result;
        }
        if (rawRespData == null) {
            result.result = decryptErrorResponse(new NullPointerException("empty result"));
            return result;
        }

        response = new Resource<>();
        adDataList = new ArrayList<>();
        // Decodes with the platform default charset. trim() removes leading and trailing chars at
        // or below space, such as zero fill left in the last block, before JSON parsing.
        String respContent = new String(rawRespData).trim();

        try {
            JSONObject data = new JSONObject(respContent);
            // The parsed JSON is kept even when errno is not zero, so callers can still read the
            // raw reply.
            result.json = data;
            String errorCode = data.optString("errno");
            // errno is read with optString, so both the string "0" and the number 0 count as
            // success.
            if ("0".equals(errorCode)) {
                // getJSONArray throws JSONException when "ads" is missing or is not an array, and
                // that leads to the 11000007 result below.
                JSONArray dataList = data.getJSONArray("ads");
                if (dataList != null) {
                    //解析广告数据
                    JSONObject adJSON;
                    for (int i = 0; i < dataList.length(); i++) {
                        adJSON = dataList.optJSONObject(i);
                        // Null entries and empty objects are skipped. i still counts them, so the
                        // AdMeta index is the position in the raw array; for example, a skipped
                        // entry 0 gives the first ad index 1.
                        if (adJSON != null && adJSON.keys().hasNext()) {
                            try {
                                adDataList.add(new AdData(adJSON,
                                        new AdMeta(config.getLoaderConfig().getConfigId(),
                                                config.getAdSpaceId(),
                                                config.getLoaderConfig().getSpaceId(),
                                                config.getRequestId(),
                                                DateUtils.currentTimeMillisOrZero(),
                                                i,
                                                config.getSlot(),
                                                config.getSourceFrom())));
                            } catch (Exception e) {
                                // One failing ad is logged as 11000006 and skipped; the remaining
                                // entries still parse.
                                logError(11000006, adJSON.toString(), e);
                            }
                        }
                    }
                } else {
                    result.result = jsonErrorResponse(11000008);
                    return result;
                }
                AkLogger.info("广告数据解析完毕:" + adDataList.size());
                if (adDataList.isEmpty()) {
                    // Reached when every entry was empty or failed, even though errno was 0.
                    result.result = emptyResponse(11000005);
                    return result;
                }
                // Success path: code 0, empty message, all parsed ads.
                result.result = fillResponse(response, 0, "", adDataList);
            } else {
                result.result = newErrorResponse(11000001, "请求出错:" + errorCode);
            }
        } catch (JSONException e) {
            result.result = jsonErrorResponse(11000007);
        }
        return result;
    }
}

/*
 * Derives server host names and URLs by prefixing fixed sub-domain labels to a secondary domain
 * that is read from SpUtils when the class loads. Mutable public static fields cache the derived
 * IM and file hosts and several page URLs, and setBaseSecondaryDomain swaps the domain in memory
 * and recomputes them. A domain set that way is not stored until setSecondaryDomainSuccess writes
 * it to SpUtils, and resetDomain reloads the stored value, undoing an unsaved change. The getter
 * methods build their URL from the current domain on each call, so they follow a change without
 * any recomputation.
 */
package com.snail.jj.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.snail.jj.utils.SpUtils;

import java.util.Objects;

public class AppUrl {
    public static final String SCHEME_HTTP = "http://";
    public static final String SCHEME_HTTPS = "https://";

    /**
     * Static initializers run in textual order, so this must stay above the fields derived from
     * it; if it were moved below them, getHostImDirect() would read null and yield "im.null".
     */
    private static String BASE_SECONDARY_DOMAIN = SpUtils.getInstance().getSecondaryDomain();
    /**
     * 直连
     */
    public static String HOST_IM_REAL = getHostImDirect();
    /**
     * The *_DIRECT ports are compile-time constants, so they already hold their values here even
     * though they are declared further down.
     */
    public static int PORT_IM_REAL = AppUrl.PORT_IM_DIRECT;
    public static String HOST_FILE_DOWNLOAD_REAL = getHostFileDirect();
    public static int PORT_FILE_DOWNLOAD_REAL = AppUrl.PORT_FILE_DOWNLOAD_DIRECT;
    public static String HOST_FILE_UPLOAD_REAL = getHostFileDirect();
    public static int PORT_FILE_UPLOAD_REAL = AppUrl.PORT_FILE_UPLOAD_DIRECT;

    /**
     * getBaseUrlOaSnail() returns a fixed host, so these four URLs do not depend on the secondary
     * domain; URL_FORM_HTML below does.
     */
    public static String HUMAN_RESOURCE = getBaseUrlOaSnail() + "/MobileForApp/HR/StaffTurnOver.html";
    public static String TIRO_AREA = getBaseUrlOaSnail() + "/app/tiroArea.html";
    public static String BROADCAST_NOTICE_DETAIL = getBaseUrlOaSnail() + "/app/article.html";
    public static String CANTEEN_IMAGE = getBaseUrlOaSnail() + "/api/Cater/GetImg";
    public static String URL_FORM_HTML = getBaseUrlOa().concat("/oa/resources/form/form.html");

    /**
     * Only the derived host and URL fields are rebuilt, and the port fields keep their values. Any
     * new field derived from the domain must also be recomputed here, or it keeps the old domain.
     */
    public static void setBaseSecondaryDomain(@NonNull String secondaryDomain) {
        BASE_SECONDARY_DOMAIN = secondaryDomain;

        HOST_IM_REAL = getHostImDirect();

        HOST_FILE_DOWNLOAD_REAL = getHostFileDirect();

        HOST_FILE_UPLOAD_REAL = getHostFileDirect();

        HUMAN_RESOURCE = getBaseUrlOaSnail() + "/MobileForApp/HR/StaffTurnOver.html";
        TIRO_AREA = getBaseUrlOaSnail() + "/app/tiroArea.html";
        BROADCAST_NOTICE_DETAIL = getBaseUrlOaSnail() + "/app/article.html";
        CANTEEN_IMAGE = getBaseUrlOaSnail() + "/api/Cater/GetImg";
        URL_FORM_HTML = getBaseUrlOa().concat("/oa/resources/form/form.html");
    }

    public static void resetDomain() {
        setBaseSecondaryDomain(SpUtils.getInstance().getSecondaryDomain());
    }

    public static void setSecondaryDomainSuccess() {
        SpUtils.getInstance().setSecondaryDomain(BASE_SECONDARY_DOMAIN);
    }

    public static String getHosts() {
        return getHostImDirect();
    }

    /********
     * im服务器
     *
     * @return
     */

    public static String getHostImDirect() {
        // For a domain "example.org" this gives "im.example.org"; no scheme or port is added.
        return "im." + BASE_SECONDARY_DOMAIN;
    }

    /********
     * 代理服务器
     *
     * @return
     */
    public static String getHostProxy() {
        return "proxy.jj." + BASE_SECONDARY_DOMAIN;
    }

    /********
     * 文件服务器（上传、下载）
     *
     * @return
     */

    public static String getHostFileDirect() {
        return "im.yun." + BASE_SECONDARY_DOMAIN;
    }

    public static final int PORT_IM_DIRECT = 9876;
    public static final int PORT_PROXY_IM = 53200;

    public static final int PORT_FILE_DOWNLOAD_DIRECT = 8086;
    public static final int PORT_PROXY_DOWNLOAD = 53500;

    //直链地址变量：直链和代理两种途径，默认地址相同

    public static final int PORT_FILE_UPLOAD_DIRECT = 3355;
    public static final int PORT_PROXY_UPLOAD = 56400;

    public static String getDownloadUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.toLowerCase().startsWith("http")) {
            return SCHEME_HTTP + HOST_FILE_DOWNLOAD_REAL + ":" + PORT_FILE_DOWNLOAD_REAL + url;
        } else {
            return url;
        }
    }

    public static String getUploadUrl() {
        return getUploadHost() + "/IMFileServer/file/user/upload/breakpoint";
    }

    public static String getUploadHost() {
        // Within this class the upload host is only set from getHostFileDirect(), so this branch,
        // which leaves out the port and so uses HTTP's default, is taken unless the public field
        // is assigned from outside.
        if (Objects.equals(HOST_FILE_UPLOAD_REAL, getHostFileDirect())) {
            return SCHEME_HTTP + HOST_FILE_UPLOAD_REAL;
        } else {
            return SCHEME_HTTP + HOST_FILE_UPLOAD_REAL + ":" + PORT_FILE_UPLOAD_REAL;
        }
    }

    public static boolean isDefaultDomain() {
        return BASE_SECONDARY_DOMAIN.equals("company.example");
    }

    /**
     * 登录
     *
     * @return
     */
    public static String getBaseUrlSso() {
        if (isDefaultDomain()) {
            return SCHEME_HTTPS + "ssojj." + BASE_SECONDARY_DOMAIN;
        } else {
            return SCHEME_HTTPS + "ssojj." + BASE_SECONDARY_DOMAIN;
        }
    }

    /**
     * 通讯录
     *
     * @return
     */
    public static String getBaseUrlOrg() {
        return SCHEME_HTTP + "org.jj." + BASE_SECONDARY_DOMAIN;
    }

    /**
     * JJ管理后台
     *
     * @return
     */
    public static String getBaseUrlMgr() {
        return SCHEME_HTTP + "mgr.jj." + BASE_SECONDARY_DOMAIN;
    }

    /**
     * OA
     *
     * @return
     */
    public static String getBaseUrlOa() {
        return SCHEME_HTTP + "oa.jj." + BASE_SECONDARY_DOMAIN;
    }

    public static String getHostCommitLog() {
        return SCHEME_HTTP + "log." + BASE_SECONDARY_DOMAIN;
    }

    public static String getHostRegisterPushInfo() {
        return SCHEME_HTTP + "push.jj." + BASE_SECONDARY_DOMAIN + ":1235";
    }

    public static String getHostBbs() {
        return SCHEME_HTTP + "bbs." + BASE_SECONDARY_DOMAIN + ":8088";
    }

    public static String getBaseUrlOaSnail() {
        return "https://oa.company.example";
    }

    public static String getHostValidate() {
        return SCHEME_HTTP + "cloud.api.company.example";
    }
}

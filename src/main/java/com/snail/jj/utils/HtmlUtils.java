/*
 * Fetches a web page to build a link preview of its title and icon, and splits a URL's query
 * string into name-value pairs. getHtmlMsg makes a blocking network request and image download, so
 * it belongs off the main thread, and it returns null on any failure.
 */
package com.snail.jj.utils;

import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtils {

    public static final String CHAT_HTTP = "http";
    private static final String SHORT_HTTP = "/";


    public static ChatUrlData getHtmlMsg(String content){
        if(!content.toLowerCase().startsWith(CHAT_HTTP)){ content = CHAT_HTTP.concat("://").concat(content); }
        ChatUrlData chatUrlData = new ChatUrlData();
        try {
            Document doc = Jsoup.connect(content).get();
            String title = doc.title();
            chatUrlData.title = title;
            // 往jsoup里传入选择器可以查找到自己所需要的元素。方法很多可以参考API或者官方文档
            Elements select = doc.head().select("link[href~=.*\\.(ico|png)]");  //png。ico格式是存放与浏览器地址栏前面的图标。
            // Takes the first head link whose href ends in .ico or .png.
            Element element = select.first();
            if (element != null){
                String url = element.attr("href");
                if (url != null && url.startsWith(SHORT_HTTP)){
                    url = content.concat(url);
                }
                chatUrlData.bitmap = BitmapUtils.getHttpBitmap(url);
                // thumb stays null when no icon was fetched and becomes empty if encoding fails.
                if (chatUrlData.bitmap != null){
                    try {
                        chatUrlData.thumb = Base64Tools.encodeBitmap(chatUrlData.bitmap);
                    } catch (UnsupportedEncodingException e) {
                        chatUrlData.thumb = "";
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return chatUrlData;
    }

    public static Map<String, String> getUrlPramNameAndValue(String url){
        // Each ? or & starts a pair; the name runs to the first = and the value to the next &. So
        // ?a=1&b=&c=3 gives a=1, an empty b and c=3. Values are not URL-decoded, and a repeated
        // name keeps its first position with the last value.
        Pattern pattern = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
        Matcher matcher = pattern.matcher(url);
        Map<String, String> map = new LinkedHashMap<>();
        while (matcher.find()){
            map.put(matcher.group(2), matcher.group(3));
        }
        return map;
    }

    public static class ChatUrlData {
        public String title;
        public String content;
        public String thumb;
        public Bitmap bitmap;
    }

}

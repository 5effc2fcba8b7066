// Stand-in for the phone's browser in sign-in: opens the sign-in page that the app's ACTION_VIEW
// intent names, submits its form with an email, and returns where the page redirects to.
package com.drasatia.map.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Browser {
    private static final Pattern HIDDEN = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"");

    private Browser() {
    }

    public static String signIn(String pageUrl, String email) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        if (page.getResponseCode() != 200) {
            throw new IOException("sign-in page answered " + page.getResponseCode());
        }
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder form = new StringBuilder("email=" + URLEncoder.encode(email, "UTF-8"));
        Matcher hidden = HIDDEN.matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=')
                    .append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&").replace("&quot;", "\""), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Unlike a browser, which would follow the 302, this returns its Location header, and any
        // other status from the page or the post throws.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (post.getResponseCode() != 302) {
            throw new IOException("sign-in answered " + post.getResponseCode());
        }
        return post.getHeaderField("Location");
    }
}

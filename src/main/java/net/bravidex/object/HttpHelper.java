/*
 * Reads request parameters and cookies, and writes preference cookies for the doctor and patient
 * pages: a remembered username, remembered patient contact data, a window-maximize flag and a
 * style name. The save methods look at Struts form checkboxes, which submit "on" when ticked, and
 * write cookies that last 180 days. The restore methods read the same cookies back through
 * getCookieValue. Each save/restore pair shares one static cookie-name field, so renaming a field
 * changes both sides and drops cookies that browsers already hold.
 */
package net.bravidex.object;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.validator.DynaValidatorForm;

public class HttpHelper {
    private static Logger logger = Logger.getLogger(HttpHelper.class);

    private static String cookieRemember = "doctorRememberUsername";

    private static String cookieMaximize = "doctorMaximizeWindow";

    private static String cookieStyle = "styleName";

    // Patient section
    private static String cookiePatientRemember = "patientRememberData";

    private static String cookiePatientMaximize = "patientMaximizeWindow";

    public static void disableCache(HttpServletResponse response) {
        // Disable browser caching
        response.addHeader("Pragma", "no-cache");
        response.addHeader("Cache-Control", "no-cache");
    }

    public static String getString(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }

    /**
     * The request parameter wins, and the session attribute of the same name is used only when the
     * parameter is absent. An unparsable parameter gives null and never falls back to the session,
     * so "abc" yields null even when the session holds 5.
     */
    public static Integer getInteger(HttpServletRequest request, String name) {
        String valueStr;
        HttpSession session = request.getSession();
        if ((valueStr = request.getParameter(name)) == null) {
            return (Integer) session.getAttribute(name);
        } else {
            try {
                return Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Returns the value of the first cookie whose name matches, or null when the request has no
     * cookies or none of them match.
     */
    public static String getCookieValue(HttpServletRequest request, String cookieName) {
        String result = null;

        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(cookieName)) {
                    result = cookie.getValue();
                    break;
                }
            }
        }

        return result;
    }

    public static String getString(HttpServletRequest request, String name, String defaultValue) {
        String val = request.getParameter(name);
        if (val != null) {
            return val;
        }

        return defaultValue;
    }

    public static void saveRemember(DynaValidatorForm form, HttpServletResponse response) {
        Cookie myCookie;
        String valuestr = form.getString("remember");
        if (valuestr != null && valuestr.equals("on")) {
            //remember the username only if the remember is checked 
            myCookie = new Cookie(cookieRemember, form.getString("username").trim());
            // 180 days in seconds: 180 * 24 * 60 * 60 = 15,552,000.
            myCookie.setMaxAge(180 * 24 * 60 * 60);
            response.addCookie(myCookie);
        } else {
            // Unticked overwrites the cookie with an empty value that lasts only for the browser
            // session, and restoreRemember treats an empty value as nothing remembered.
            myCookie = new Cookie(cookieRemember, "");
            myCookie.setMaxAge(-1);
            response.addCookie(myCookie);
        }
    }

    public static void savePatientRemember(DynaValidatorForm form, HttpServletResponse response) {
        Cookie myCookie;
        String valuestr = form.getString("remember");
        if (valuestr != null && valuestr.equals("on")) {
            //remember the phone and email only if the remember is checked 
            myCookie = new Cookie(cookiePatientRemember, URLEncoder.encode(form.getString("phoneArea")) + ':' + URLEncoder.encode(form.getString("phonePrefix")) + ':' + URLEncoder.encode(form.getString("phoneNumber")) + ':' + URLEncoder.encode(form.getString("email").trim()));
            myCookie.setMaxAge(180 * 24 * 60 * 60);
            response.addCookie(myCookie);
        } else {
            myCookie = new Cookie(cookiePatientRemember, "");
            myCookie.setMaxAge(-1);
            response.addCookie(myCookie);
        }
    }

    public static void saveMaximize(DynaValidatorForm form, HttpServletResponse response) {
        String maximizeStr = form.getString("maximize");

        // The cookie is written whether or not the box is ticked, so unticking stores "0" rather
        // than removing the preference.
        String maximizeValue = (maximizeStr != null && maximizeStr.equals("on")) ? "1" : "0";
        Cookie myCookie = new Cookie(cookieMaximize, maximizeValue);
        myCookie.setMaxAge(180 * 24 * 60 * 60);
        response.addCookie(myCookie);

    }

    /**
     * Acts only when no style cookie exists or it is empty, so a style the user already has is
     * never replaced. countryIdStr must not be null. "0" selects "flowers", and any other value
     * keeps "default".
     */
    public static void restoreDefaultStyle(HttpServletRequest request, HttpServletResponse response, String countryIdStr) throws Exception {

        String currentStyle = HttpHelper.getCookieValue(request, cookieStyle);
        logger.debug("current myCookieStyle read from cookie is.." + currentStyle);
        if (currentStyle == null || currentStyle.equals("")) {

            String defaultStyle = "default";

            if (countryIdStr.equals("0")) {
                defaultStyle = "flowers";
            } else if (countryIdStr.equals("1")) {
                defaultStyle = "default";
            }

            Cookie myCookie = new Cookie(cookieStyle, defaultStyle);
            myCookie.setMaxAge(180 * 24 * 60 * 60);
            response.addCookie(myCookie);

            logger.debug("saved styleName cookie as.." + defaultStyle);
        }
    }

    public static String restoreRemember(HttpServletRequest request) throws Exception {

        String username = getCookieValue(request, cookieRemember);
        if (username == null) {
            return null;
        }
        if (username.equals("")) {
            return null;
        }
        return username;
    }

    /**
     * A missing cookie counts as maximized, and any stored value other than "1" counts as not
     * maximized.
     */
    public static boolean restoreMaximize(HttpServletRequest request) throws Exception {

        String maximizeStr = getCookieValue(request, cookieMaximize);
        if (maximizeStr == null) {
            return true;
        }

        return maximizeStr.equals("1");
    }

    public static String[] restorePatientRemember(HttpServletRequest request) throws Exception {

        String data = getCookieValue(request, cookiePatientRemember);
        if (data == null) {
            return null;
        }
        if (data.equals("")) {
            return null;
        }

        // Parts come back in save order: phone area, prefix, number, email. String.split drops
        // trailing empty strings, so "212:555:1234:" gives only three parts when the email was
        // empty.
        String[] parts = data.split(":");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], "UTF-8");
        }

        return parts;
    }
}

package com.telnonex.actrack;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Server settings read from a property list (the Config*.plist asset, or a downloaded copy).
 * Values keep their plist types: string, Long (integer), Double (real), Boolean, List, Map.
 */
public class ServerConfig implements ActrackClientBase.OAuthTokenRefresher {

    private final Map<String, Object> values;

    public ServerConfig(File plistFile) throws Exception {
        values = parse(plistFile);
    }

    /**
     * Fetches the property list from url into downloadFile, sending key as the X-Config-Key
     * header, then reads it.
     */
    public ServerConfig(URL url, File downloadFile, String key, int connectTimeoutMs, int readTimeoutMs,
                        boolean useCaches) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            conn.setUseCaches(useCaches);
            conn.setRequestProperty("X-Config-Key", key);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Config download failed: HTTP " + conn.getResponseCode());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(downloadFile)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        values = parse(downloadFile);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(File file) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // External entities and DTDs read as empty, so a file pulls in no other file or address.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Element root = builder.parse(file).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                return (Map<String, Object>) value((Element) n);
        }
        throw new IOException("Empty property list: " + file);
    }

    private static Object value(Element e) {
        switch (e.getTagName()) {
            case "dict": {
                Map<String, Object> map = new LinkedHashMap<>();
                String key = null;
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (!(n instanceof Element))
                        continue;
                    Element child = (Element) n;
                    if (child.getTagName().equals("key"))
                        key = child.getTextContent();
                    else
                        map.put(key, value(child));
                }
                return map;
            }
            case "array": {
                List<Object> list = new ArrayList<>();
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element)
                        list.add(value((Element) n));
                }
                return list;
            }
            case "integer":
                return Long.parseLong(e.getTextContent().trim());
            case "real":
                return Double.parseDouble(e.getTextContent().trim());
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            default:
                return e.getTextContent();
        }
    }

    /**
     * Throws NumberFormatException when ConfigFileVersion is missing or not a number.
     */
    public long getConfigFileVersion() {
        return Long.parseLong(String.valueOf(values.get("ConfigFileVersion")).trim());
    }

    public String findString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public String stringOr(String key, String def) {
        String value = findString(key);
        return value == null ? def : value;
    }

    public long intOrDefault(String key, long def) {
        Object value = values.get(key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            return value == null ? def : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean boolOr(String key, boolean def) {
        Object value = values.get(key);
        if (value instanceof Boolean)
            return (Boolean) value;
        return value == null ? def : Boolean.parseBoolean(value.toString().trim());
    }

    public List<String> findList(String key, String[] def) {
        Object value = values.get(key);
        if (!(value instanceof List))
            return Arrays.asList(def);
        List<String> list = new ArrayList<>();
        for (Object item : (List<?>) value)
            list.add(String.valueOf(item));
        return list;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> findDict(String key) {
        Object value = values.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    public URL getAuthBaseUrl() {
        return url("AuthBaseURL");
    }

    public URL getInitialHelloUrl() {
        return url("InitialHelloURL");
    }

    public URL getAnalyticsUrl() {
        return url("AnalyticsURL");
    }

    public String getProviderId() {
        return findString("ProviderID");
    }

    private URL url(String key) {
        try {
            return new URL(findString(key));
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Config key " + key + " is not a URL", e);
        }
    }
}

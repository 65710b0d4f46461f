package com.ralreno.core.network;

/**
 * Form posts ("action=...&requestJson=...", "requestJson=...") to the vehicle and sign-in servers.
 */
public class HttpPostCoreJava extends NetworkPostCore {

    /**
     * @param isRalreno the company's own server (true) or a customer's sign-in server; both take
     *                  the same form post
     * @return the answer's body, null on any failure
     */
    public String sendPost(String url, byte[] data, int timeout, boolean isRalreno) {
        return post(url, data, timeout, FORM);
    }
}

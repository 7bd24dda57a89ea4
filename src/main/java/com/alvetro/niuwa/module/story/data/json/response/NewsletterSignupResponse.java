/*
 * Keeps the email address submitted for a newsletter signup, set once at construction.
 */
package com.alvetro.niuwa.module.story.data.json.response;

public class NewsletterSignupResponse {

    private String mEmail;

    public NewsletterSignupResponse(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}

/*
 * Declares no fields, so nothing from a receipt reply is kept.
 */
package com.alvetro.niuwa.module.story.data.json.response;

public class ReceiptJsonResponse {
    // Ignore response
}

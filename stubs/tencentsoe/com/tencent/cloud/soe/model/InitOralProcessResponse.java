/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): Tencent's cloud is not reachable from this host, so TencentSOE records and scores a take
 * on the device by a plain loudness measure (see TencentSOE).
 */
package com.tencent.cloud.soe.model;

/** The answer to starting a scoring session. */
public class InitOralProcessResponse {
}

/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): scoring runs in Tencent's cloud, which is not reachable from this host, so a
 * recording ends at once with a final error to the callback and no score.
 */
package com.tencent.cloud.soe.model;

/** The answer to starting a scoring session. */
public class InitOralProcessResponse {
}

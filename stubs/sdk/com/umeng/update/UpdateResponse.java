// Stand-in for Umeng's UpdateResponse: the update found by a check (opaque to the app).
package com.umeng.update;

public class UpdateResponse {
}

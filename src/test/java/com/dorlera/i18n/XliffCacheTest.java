/*
 * Checks that XliffCacheRequest writes headers and a body to a file that XliffCacheResponse reads
 * back unchanged, and that aborting a request leaves no file.
 */
package com.dorlera.i18n;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XliffCacheTest {

  /**
   * JUnit supplies a fresh temporary directory for each test and deletes it afterwards.
   */
  @TempDir
  File dir;

  @Test
  void responseReadsBackCachedHeadersAndBody() throws Exception {
    String file = new File(dir, "cache.bin").getPath();
    Map<String, List<String>> headers = Map.of("Content-Type", List.of("application/xliff+xml"));
    XliffCacheRequest request = new XliffCacheRequest(file, headers);
    // The try block closes the body stream before the response opens the same file.
    try (OutputStream body = request.getBody()) {
      body.write("<xliff/>".getBytes("UTF-8"));
    }

    XliffCacheResponse response = new XliffCacheResponse(file);
    assertEquals(headers, response.getHeaders());
    try (InputStream body = response.getBody()) {
      assertArrayEquals("<xliff/>".getBytes("UTF-8"), body.readAllBytes());
    }
  }

  @Test
  void abortDeletesTheFile() {
    File file = new File(dir, "aborted.bin");
    // Aborting before anything is written must still leave no file behind.
    new XliffCacheRequest(file.getPath(), Map.of()).abort();
    assertFalse(file.exists());
  }
}

/*
 * Tests Session directly against the class's TestServer. It covers connecting by bare host,
 * host:port or URL, the refusal of a wrong password, and what getModels, getExtensions, getFormat
 * and getDataDir take from the server's privileges and preferences. It also checks an upload sent
 * in several chunks.
 */
package unnamed;

import static org.junit.Assert.*;

import ch.infogrips.service.geoshop.upload.UploadException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.ClassRule;
import org.junit.Test;

import uploadserver.UploadServer;

public class SessionTest {
  @ClassRule
  public static TestServer server = new TestServer();

  @Test
  public void connectsWithHostAloneOnPort3501AndWithHostPortOrUrl() throws Exception {
    // A second server on port 3501 answers the bare host. It is stopped in finally, so the later
    // connects reach the class server.
    HttpServer onDefaultPort = UploadServer.start(3501, server.data);
    try {
      Session.connect("localhost", "demo", "demo");
      assertEquals(Arrays.asList("av", "dm01"), Session.getModels());
    } finally {
      onDefaultPort.stop(0);
    }
    Session.connect(server.address, "demo", "demo");
    assertEquals(2, Session.getModels().size());
    Session.connect("http://" + server.address, "demo", "demo");
    assertEquals(2, Session.getModels().size());
  }

  @Test
  public void wrongPasswordIsRefusedWithTheServersMessage() {
    try {
      Session.connect(server.address, "demo", "wrong");
      fail();
    } catch (UploadException e) {
      assertEquals("login refused for user demo", e.getMessage());
    }
  }

  @Test
  public void modelsAreTheSortedUploadPrivilegesWithPreferences() throws Exception {
    Session.connect(server.address, "demo", "demo");
    assertEquals(Arrays.asList("av", "dm01"), Session.getModels());
    assertEquals(Arrays.asList("itf", "zip"), Session.getExtensions("av"));
    // Even "other", which is not among the models, gets an extension list.
    assertEquals(Arrays.asList("zip", "itf", "xtf"), Session.getExtensions("other"));
    assertEquals("xtf", Session.getFormat("dm01"));
    assertEquals("stubs/data/local", Session.getDataDir("av"));
  }

  @Test
  public void uploadInSeveralChunksArrivesWhole() throws Exception {
    byte[] bytes = new byte[2500];
    // A fixed seed gives the same bytes on every run.
    new Random(1).nextBytes(bytes);
    File file = File.createTempFile("big", ".itf");
    Files.write(file.toPath(), bytes);
    Session.connect(server.address, "demo", "demo");
    // With a chunk size of 1000 the 2500 bytes need more than one chunk, so the byte comparison
    // checks that the pieces are joined in order.
    assertTrue(Session.uploadFile(file.getPath(), "big.itf", 1000));
    assertArrayEquals(bytes, Files.readAllBytes(new File(server.data, "upload/big.itf").toPath()));
  }
}

package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.junit.rules.ExternalResource;

import uploadserver.UploadServer;

/** The upload server stand-in on a free loopback port, with a copy of the sample data, for a test class. */
class TestServer extends ExternalResource {
  File data;
  HttpServer http;
  String address;

  protected void before() throws IOException {
    Path sample = Paths.get("stubs/data");
    data = Files.createTempDirectory("upload").toFile();
    for (Iterator<Path> i = Files.walk(sample).iterator(); i.hasNext();) {
      Path from = i.next();
      if (!from.equals(sample)) Files.copy(from, data.toPath().resolve(sample.relativize(from).toString()));
    }
    http = UploadServer.start(0, data);
    address = "localhost:" + http.getAddress().getPort();
  }

  protected void after() {
    Session.disconnect();
    http.stop(0);
  }
}

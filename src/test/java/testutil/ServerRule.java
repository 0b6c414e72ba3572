package testutil;

import com.selnedor.lib.appexchange.UpdateService;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import server.AppWebServer;

/**
 * The stand-in server over a fresh data folder, with the app pointed at it, for one test.
 */
public class ServerRule extends ExternalResource {
    final TemporaryFolder folder = new TemporaryFolder();
    public AppWebServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = AppWebServer.start(folder.getRoot());
        UpdateService.serverHost = server.host();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** A file of the data folder, its folder made. */
    public File file(String path) {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Writes a file of the data folder, e.g. put("lists/exit.json", "[...]"). */
    public void put(String path, String text) throws Exception {
        Files.write(file(path).toPath(), text.getBytes("UTF-8"));
    }

    public void remove(String path) {
        new File(folder.getRoot(), path).delete();
    }
}

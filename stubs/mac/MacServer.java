package mac;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractive;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;

/**
 * Stand-in for the Mac: an SSH server (sshd-core) on 127.0.0.1 with one account, running each
 * command through /bin/sh -c with stubs/mac, and so its osascript stand-in, first on PATH. Like a
 * Mac's, its password login is keyboard-interactive and asks again after a wrong password.
 * Usage: MacServer USERNAME PASSWORD
 */
public class MacServer {

    public static final int PORT = 22;

    public static SshServer start(final String username, final String password) throws IOException {
        final String path = new File("stubs/mac").getAbsolutePath();
        SshServer server = SshServer.setUpDefaultServer();
        // Listens only on loopback, unlike a Mac's sshd, which by default accepts connections on
        // every interface.
        server.setHost("127.0.0.1");
        server.setPort(PORT);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, pass, session) -> username.equals(user) && password.equals(pass));
        server.setUserAuthFactories(Collections.singletonList(new UserAuthKeyboardInteractiveFactory() {
            @Override
            public UserAuthKeyboardInteractive createUserAuth(ServerSession session) {
                return new AskingAgainKeyboardInteractive();
            }
        }));
        server.setCommandFactory((channel, command) -> ProcessShellCommandFactory.INSTANCE
                .createCommand(channel, "PATH=" + path + ":$PATH; " + command));
        server.start();
        return server;
    }

    /**
     * Keyboard-interactive login that asks again after a wrong answer, twice at most.
     */
    private static class AskingAgainKeyboardInteractive extends UserAuthKeyboardInteractive {
        private int retries;

        @Override
        protected Boolean doValidateAuthResponse(ServerSession session, String username,
                KeyboardInteractiveAuthenticator auth, Buffer buffer) throws Exception {
            Boolean authenticated = super.doValidateAuthResponse(session, username, auth, buffer);
            if (authenticated || ++retries > 2) {
                return authenticated;
            }
            Buffer request = new ByteArrayBuffer();
            request.putString("");
            request.putString("");
            return doInitialAuth(session, username, auth, request);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("Mac stand-in on 127.0.0.1:" + PORT + ", log: stubs/mac/osascript.log");
        Thread.currentThread().join();
    }
}

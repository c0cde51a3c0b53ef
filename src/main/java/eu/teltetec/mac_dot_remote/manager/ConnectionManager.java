/*
 * Holds one SSH session to the Mac, runs osascript commands over it and reports results through
 * EventBus. connect opens the session on a background thread and posts success or a failure
 * message. On success it stores the credentials as the current ones in AppData. execute builds the
 * command line through CommandManager, then runs it on an exec channel in the background and posts
 * its standard output. The session field is shared by these calls, so execute and disconnect need
 * an earlier connect, and execute needs that connect to have succeeded.
 */
package eu.teltetec.mac_dot_remote.manager;

import android.content.Context;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import eu.teltetec.mac_dot_remote.event.CommandResponseEvent;
import eu.teltetec.mac_dot_remote.event.ConnectionFailureEvent;
import eu.teltetec.mac_dot_remote.event.ConnectionSuccesfulEvent;
import eu.teltetec.mac_dot_remote.model.AppData;
import eu.teltetec.mac_dot_remote.model.Credentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

public class ConnectionManager {

    /**
     * Both values are in milliseconds. SHORT_TIMEOUT becomes the session's read timeout after a
     * successful connect, and LONG_TIMEOUT bounds the connect attempt itself.
     */
    private static final int SHORT_TIMEOUT = 3000;
    private static final int LONG_TIMEOUT = 10000;

    private static final int DELAY_FOR_SHOW_ANIMATION = 1000;

    private static ConnectionManager instance;

    private Context ctx;

    private Session session;

    /**
     * The SSH port is fixed, and nothing in this class changes it.
     */
    private int port = 22;

    private ConnectionManager(Context ctx) {
        this.ctx = ctx;
    }

    public static ConnectionManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new ConnectionManager(ctx);
        }
        return instance;
    }

    /**
     * Returns at once. The outcome arrives later as a ConnectionSuccesfulEvent or a
     * ConnectionFailureEvent.
     */
    public void connect(final Credentials credentials) {
        AsyncExecutor.create().execute(
                new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() throws Exception {

                        //delay so the connecting animation gets shown
                        Thread.sleep(DELAY_FOR_SHOW_ANIMATION);

                        JSch jsch = new JSch();

                        try {
                            // The Mac's host key is kept on the first connection and checked from then on
                            File knownHosts = new File(ctx.getFilesDir(), "known_hosts");
                            // Creates an empty file only when none exists, so setKnownHosts always
                            // has a file to read.
                            knownHosts.createNewFile();
                            jsch.setKnownHosts(knownHosts.getPath());
                            session = jsch.getSession(credentials.getUsername(), credentials.getIp(), port);
                            session.setPassword(credentials.getPassword());
                            Properties prop = new Properties();
                            // getHostKey returns an empty array when nothing is stored for this
                            // ip, which selects "no".
                            prop.put("StrictHostKeyChecking",
                                    jsch.getHostKeyRepository().getHostKey(credentials.getIp(), null).length == 0 ? "no" : "yes");
                            session.setConfig(prop);

                            session.connect(LONG_TIMEOUT);
                        } catch (JSchException e) {
                            String jschMessage = e.getMessage();
                            String message;
                            // Exact and substring matches on JSch's message text pick the hint.
                            // The three network cases share one text, and any other message gets
                            // the generic text.
                            if (jschMessage.equals("Auth cancel")) {
                                message = "Check your username and password.";
                            } else if (jschMessage.equals("timeout: socket is not established")) {
                                message = "Check your wifi or ip address";
                            } else if (jschMessage.contains("java.net.ConnectException: failed to connect to")) {
                                message = "Check your wifi or ip address";
                            } else if (jschMessage.contains("java.net.UnknownHostException: Unable to resolve host")) {
                                message = "Check your wifi or ip address";
                            } else {
                                message = "Check your wifi and connection details";
                            }

                            String messageForUser = "Can't connect.\n" + message;
                            EventBus.getDefault().post(new ConnectionFailureEvent(messageForUser));

                            // Returning here skips the success event and leaves the stored
                            // credentials untouched.
                            return;
                        }
                        // Posted before the credentials are saved, so listeners may run while
                        // AppData still points at the previous credentials.
                        EventBus.getDefault().post(new ConnectionSuccesfulEvent());

                        DatabaseManager dbManager = DatabaseManager.getInstance(ctx);
                        // The returned record, not the argument, becomes AppData's current
                        // credentials.
                        Credentials currentCredentials = dbManager.addDistinctCredentials(credentials);

                        AppData appData = dbManager.getAppData();
                        appData.setCurrentCredentials(currentCredentials);
                        dbManager.updateAppData(appData);

                        // From here on, reads on the session give up after 3 seconds instead of
                        // blocking.
                        session.setTimeout(SHORT_TIMEOUT);
                    }
                }
        );
    }

    public void disconnect() {
        // The field is null until connect has run once, so this call needs an earlier connect.
        session.disconnect();
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public void execute(final CommandManager.Command command) {
        execute(command, null);
    }

    public void execute(final CommandManager.Command command, String parameter) {

        // Built on the caller's thread, so CommandManager's database lookups finish before the
        // background task starts.
        String osascriptCommand;
        if (parameter == null) {
            osascriptCommand = CommandManager.getInstance(ctx).getOsascriptCommand(command);
        } else {
            osascriptCommand = CommandManager.getInstance(ctx).getOsascriptCommand(command, parameter);
        }

        AsyncExecutor.create().execute(
                new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() throws Exception {
                        ChannelExec channelssh = (ChannelExec) session.openChannel("exec");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        channelssh.setOutputStream(baos);

                        channelssh.setCommand(osascriptCommand);
                        channelssh.connect();

                        // Polls every 100 ms until the remote command reports an exit status or
                        // the channel closes. There is no upper limit on the wait.
                        while (true) {
                            if (channelssh.getExitStatus() == -1 && !channelssh.isClosed()) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    System.out.println(e);
                                }
                            } else {
                                break;
                            }
                        }

                        channelssh.disconnect();

                        // Only standard output is captured. The event carries the command so that
                        // listeners can tell replies apart.
                        EventBus.getDefault().post(new CommandResponseEvent(command, baos.toString("UTF-8")));
                    }
                }
        );
    }
}

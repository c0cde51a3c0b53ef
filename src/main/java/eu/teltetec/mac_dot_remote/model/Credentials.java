package eu.teltetec.mac_dot_remote.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Login details of a Mac; the ones last connected with are kept as current in AppData.
 */
@DatabaseTable(tableName = "credentials")
public class Credentials {
    /**
     * The id stays 0 until the row is created. addDistinctCredentials may return a different,
     * already stored instance.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String ip;
    @DatabaseField
    private String username;
    @DatabaseField
    private String password;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public Credentials() {
    }

    public Credentials(String ip, String username, String password) {
        this.ip = ip;
        this.username = username;
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

/*
 * Writes app configuration to the database. Most methods run a small IDelegator inside
 * DatabaseHelper.callInTransaction: they fetch the Config singleton, change one field and return
 * it, and the result is cast back to Config. login sets three fields and saves them with one
 * createOrUpdate call outside a transaction. The two flush methods pass DatabaseHelper's flush
 * results through the transaction and discard them.
 */
package me.zensanex.core.service;

import me.zensanex.core.DatabaseHelper;
import me.zensanex.core.IDelegator;
import me.zensanex.core.database.Config;

public class ConfigService {

    public static Config updateHubId(final String hubId) {
        return (Config) DatabaseHelper.getInstance().callInTransaction(new IDelegator() {
            @Override
            public Object delegate() {
                Config config = Config.getInstance();
                config.updateHubId(hubId);
                return config;
            }
        });
    }

    public static Config updateCookie(final String value, boolean isFront) {
        return (Config) DatabaseHelper.getInstance().callInTransaction(new IDelegator() {
            @Override
            public Object delegate() {
                Config config = Config.getInstance();
                config.updateCookie(value);
                return config;
            }
        });
    }

    public static Config updateServerUrl(final String domainName) {
        return (Config) DatabaseHelper.getInstance().callInTransaction(new IDelegator() {
            @Override
            public Object delegate() {
                Config config = Config.getInstance();
                config.updateServerUrl(domainName);
                return config;
            }
        });
    }

    /**
     * Sets hub id, cookie and the Facebook flag, then saves them once. The order matters because
     * createOrUpdate stores whatever the fields hold when it is called.
     */
    public static void login(String hubId, String cookie, boolean isFacebookConnected) {
        Config config = Config.getInstance();
        config.setHubId(hubId);
        config.setCookie(cookie);
        config.setFacebook(isFacebookConnected);
        config.createOrUpdate();
    }

    /**
     * The value returned by flush is dropped, so callers cannot tell whether anything was removed.
     */
    public static void flushDatabase() {
        DatabaseHelper.getInstance().callInTransaction(new IDelegator() {
            @Override
            public Object delegate() {
                return DatabaseHelper.getInstance().flush();
            }
        });
    }

    /**
     * Clears only the config data through flushConfig, and drops its result in the same way.
     */
    public static void flushConfigTable() {
        DatabaseHelper.getInstance().callInTransaction(new IDelegator() {
            @Override
            public Object delegate() {
                return DatabaseHelper.getInstance().flushConfig();
            }
        });
    }
}

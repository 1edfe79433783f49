package standin;

/** Part of the stand-in server: each area of the API adds its routes here. */
final class Areas {

    private Areas() {
    }

    static void register(StandInServer server) {
        new AuthApi(server);
        new OfflineApi(server);
    }
}

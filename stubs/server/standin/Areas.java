package standin;

/** Part of the stand-in server: each area of the API adds its routes here. */
final class Areas {

    private Areas() {
    }

    static void register(StandInServer server) {
        new AuthApi(server);
        new FeedApi(server);
        new AdminApi(server);
        new ChallengesApi(server);
        new ShopApi(server);
        new ProfileApi(server);
        new ChatApi(server);
        new CommunityApi(server);
        new ReactionsApi(server);
    }
}

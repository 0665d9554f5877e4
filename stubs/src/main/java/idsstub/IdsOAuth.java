package idsstub;

/**
 * Part of the IDS stand-in (see IdsStub): OpenID Connect sign-on and back-channel logout.
 */
class IdsOAuth {
    private final IdsStub ids;

    IdsOAuth(IdsStub ids) {
        this.ids = ids;
    }

    Object route(IdsStub.Req req) {
        return null;
    }

    void backChannelLogout(IdsStub.Session session) {
    }
}

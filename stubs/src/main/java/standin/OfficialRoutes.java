package standin;

/**
 * Stand-in for the official server (Constant.Api paths): the paths the SDK calls, answered from the requests received. Part of
 * {@link StandInServer}.
 */
public class OfficialRoutes {

    OfficialRoutes(StandInServer server) {
    }
}

package standin;

/**
 * Stand-in for the fusion server (/sdk/...): the paths the SDK calls, answered from the requests received. Part of
 * {@link StandInServer}.
 */
public class FusionRoutes {

    FusionRoutes(StandInServer server) {
    }
}

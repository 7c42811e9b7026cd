package standin;

/**
 * Stand-in for the Eyou server (SdkConfig paths): the paths the SDK calls, answered from the requests received. Part of
 * {@link StandInServer}.
 */
public class EyouRoutes {

    EyouRoutes(StandInServer server) {
    }
}

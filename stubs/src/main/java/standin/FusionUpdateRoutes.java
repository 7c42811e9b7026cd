package standin;

/**
 * Stand-in for the fusion server's compat-update check and the update packages it offers. Part of
 * {@link StandInServer}.
 */
public class FusionUpdateRoutes {

    FusionUpdateRoutes(StandInServer server) {
    }
}

package app.filetask;

/**
 * A charging event: the power was connected or the battery runs low.
 */
public class ChargeSceneEvent extends SceneEvent {
}

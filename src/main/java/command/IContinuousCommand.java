package command;

/**
 * A command whose request gets more than one reply (a subscription, or a question and then the
 * answer). Control keeps it after a reply, until it is removed; other commands are dropped after
 * their reply.
 */
public interface IContinuousCommand extends ICommand {
}

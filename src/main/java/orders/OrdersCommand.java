package orders;

/**
 * Takes the replies to a live-orders request that has no server id.
 */
public class OrdersCommand extends OrdersCommandLight {

    public OrdersCommand(IOrdersProcessor processor) {
        super(processor, null);
    }
}

/*
 * Turns the reply to a submit or modify request into a callback on the processor. A successful
 * reply carrying MESSAGE_OPTIONS becomes a ConfirmOrderRequest passed to onConfirmation, and any
 * other successful reply becomes an OrderSubmitMessage.
 */
package orders;

import com.connection.util.BaseUtils;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import messages.MessageProxy;
import messages.tags.FixTags;

// Submit or modify order; the response is either an order confirmation request or the submitted order.
public class OrderSubmitCommand extends BaseOkFailCommand implements IContinuousCommand {
  public final IOrderSubmitResponseProcessor m_processor;

  public OrderSubmitCommand( IOrderSubmitResponseProcessor processor) { m_processor = processor; }

  @Override public void ok( MessageProxy message) {
    if( BaseUtils.isNotNull( FixTags.MESSAGE_OPTIONS.fromStream(message.idMap()) ) ) {
      m_processor.onConfirmation( new ConfirmOrderRequest(message) );
    } else {
      m_processor.onOrderSubmitted( new OrderSubmitMessage( message) );
    }
  }

  @Override public void fail( String text, MessageProxy message) {
    m_processor.fail(text, new OrderFailResponse(message) );
  }

  @Override public void fail( String message) {
    // No response message exists here, so the processor gets null instead of an OrderFailResponse.
    m_processor.fail(message, null);
  }

  @Override public void failOnTimeout() {
    m_processor.failOnTimeout();
  }
}

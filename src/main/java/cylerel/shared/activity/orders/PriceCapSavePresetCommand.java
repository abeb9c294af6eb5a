package cylerel.shared.activity.orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;

import utils.S;

/**
 * Takes the answer to a price cap preset save: only a failure is of note.
 */
public class PriceCapSavePresetCommand extends BaseOkFailCommand {

    @Override
    public void ok(MessageProxy message) {
    }

    @Override
    public void fail(String text) {
        S.err("Price cap preset not saved: " + text);
    }
}

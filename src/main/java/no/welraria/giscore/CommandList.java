package no.welraria.giscore;

import java.util.LinkedList;

/**
 * Executes display commands and keeps the last of them for undo and redo.
 */
public class CommandList {

	private int size;
	private LinkedList<DisplayCommand> undoList = new LinkedList<DisplayCommand>();
	private LinkedList<DisplayCommand> redoList = new LinkedList<DisplayCommand>();

	/**
	 * @param aSize the most commands kept for undo
	 */
	public CommandList(int aSize) {
		size = aSize;
	}

	/**
	 * Executes the command; what could be redone is forgotten.
	 */
	public void execute(DisplayCommand aCommand) {
		aCommand.execute();
		undoList.addFirst(aCommand);
		if (undoList.size() > size) undoList.removeLast();
		redoList.clear();
	}

	public boolean canUnexecuteCommand() {
		return !undoList.isEmpty();
	}

	public void unexecute() {
		if (undoList.isEmpty()) return;
		DisplayCommand lCommand = undoList.removeFirst();
		lCommand.unexecute();
		redoList.addFirst(lCommand);
	}

	public boolean canReexecuteCommand() {
		return !redoList.isEmpty();
	}

	public void reexecute() {
		if (redoList.isEmpty()) return;
		DisplayCommand lCommand = redoList.removeFirst();
		lCommand.execute();
		undoList.addFirst(lCommand);
	}
}

/*
 * A form that asks for a player name of up to 11 characters. When OK is pressed it stores the
 * name, tells the game screen, and switches the display back to that screen. getPlayerName returns
 * the default name until OK has been pressed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm extends Form implements CommandListener {
	private Display display;
	private GameScreen game;
	
	private String playerName;
	
	private TextField nameField;
	private Command startCommand;
	
	public NameEntryForm(Display display, GameScreen game) {
		super(StringTable.getString(StringTable.PLAYERS_ITEM_STRING_ID));
		
		this.display = display;
		this.game = game;
		
		setCommandListener(this);
		
		// Default set up front so getPlayerName has a value even before any entry is read.
		playerName = "Игрок";
		
		nameField = new TextField(
			StringTable.getString(StringTable.NAME_STRING_ID) + ":", "", 11, TextField.ANY);
		append(nameField);
		resetNameField();
		
		startCommand = new Command(StringTable.getString(StringTable.OK_STRING_ID), 
			Command.OK, 1);
		addCommand(startCommand);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == startCommand) {
			// The name is stored before the game is told, so a call to getPlayerName from
			// nameEntered already sees it.
			readPlayerName();
			
			game.nameEntered();
			display.setCurrent(game);
		}
	}

	private void resetNameField() {
		nameField.setString("");
	}
	
	private void readPlayerName() {
		playerName = nameField.getString();
		// Pressing OK with an empty field keeps the default name instead of an empty string.
		if (playerName.length() == 0) {
            playerName = "Игрок";
        }
	}
	
	public final String getPlayerName() {
		return playerName;
	}
}

/*
 * Runs the game as a MIDlet: the canvas is shown on start, showNameForm swaps in a one-field form,
 * and that form's command stores the typed name in the static DanceGame.playerName before
 * returning to the canvas. The form and field are built once, so the field keeps its last text
 * between visits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// 舞蹈游戏启动类别：程序入口点
public class DanceMidlet extends MIDlet implements CommandListener
{
	private Display display;
	private DanceCanvas gameCanvas;
	private Form nameForm;
	private TextField nameField;
	private Command startCommand;
	
	public DanceMidlet()
	{
		display = Display.getDisplay(this);
		gameCanvas = new DanceCanvas( this );
		nameForm = new Form( "玩家信息" );
		// Starts with preset text and accepts at most 4 characters.
		nameField = new TextField( "输入名字", "XXXX", 4, TextField.ANY );
		nameForm.append( nameField );
		startCommand = new Command( "开始", Command.BACK, 1);
		nameForm.addCommand( startCommand );
		nameForm.setCommandListener( this );
	}

	public void startApp()
	{
		// 开启时，显示画面
		display.setCurrent( gameCanvas );
	}
	public void pauseApp() {}
	public void destroyApp( boolean unconditional ) {}
	
	// 结束游戏
	public void exitApp()
	{
		destroyApp( true );
		notifyDestroyed();
	}
	
	public void showGameCanvas()
	{
		display.setCurrent( gameCanvas );
	}
	
	public void showNameForm()
	{
		display.setCurrent( nameForm );
	}

	public void commandAction( Command c, Displayable d )
	{
		if( c == startCommand )
		{
			DanceGame.playerName = nameField.getString();
			showGameCanvas();
		}
	}
}

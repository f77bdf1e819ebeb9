/*
 * Collects a phone number typed twice, stores it in GameCore.phoneNumber and hands the display
 * back to the game canvas. When a number is already stored, the constructor skips the form and
 * sets GameCore.screenState to 13. commandAction handles three commands. OK compares the two
 * fields and either accepts the number or shows an alert. Exit sets screen state 9 and returns to
 * the game. Back, offered only on the alert, re-shows the form.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class PhoneNumberForm implements CommandListener {
	/**
	 * 这个类负责手机号码的输入和确认
	 * */

	Display display;
	public MIDlet midlet;
	Form form;
	public static boolean firstTime = true;

	Alert errorAlert;
	public boolean numbersMatch=false;

	public TextField[] phoneFields=new TextField[2];

	//确保两次输入的数字是一样的
	public String firstInput;
	public String secondInput;

	//	defining the command objects
	Command exitCommand;
	Command okCommand;
	Command backCommand;

	public PhoneNumberForm(MIDlet midlet) {

		this.midlet = midlet;

		System.out.println("in the textbox");
		/*****************************************************************************
		 * 										Phone Number
		 ******************************************************************************/
		// 数字不一致的提示
		errorAlert=new Alert("","两次输入的号码不正确，请重新输入", null, AlertType.INFO);

		// 设置菜单和菜单交互
		form=new Form("请正确输入您的手机");
		form.append("一台机器只能输入一次号码，请您正确输入!");

		// definition of the TextFields组件定义
		phoneFields[0]=new TextField("手机号",null,11,TextField.PHONENUMBER);
		// Both fields take at most 11 characters, so the later length check passes only when a
		// field is completely filled.
		phoneFields[1]=new TextField("确认",null,11,TextField.PHONENUMBER);

		// defining the command objects 命令对象的定义
		exitCommand = new Command("退出", Command.EXIT, 1);
		okCommand = new Command("确认", Command.OK, 1);
		backCommand = new Command("返回", Command.BACK, 1);
		 //将组件安装到窗体中
		for(int i=0;i<phoneFields.length;i++)
			form.append(phoneFields[i]);
		// link of Commands with the Screen for display command and handling command events
		// 菜单和命令结合，可以将用户的交互参数提交
		form.addCommand(exitCommand);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		// 已有号码时直接进入下一步
		if(GameCore.phoneNumber.length()>0)
			GameCore.screenState = 13;
		else
			// 设置显示screen
			Display.getDisplay(this.midlet).setCurrent(form);

	}

	public void commandAction(Command com, Displayable dis) {

		if (com == exitCommand) {

			GameCore.screenState = 9;
			Display.getDisplay(midlet).setCurrent(Midlet.game);
			return;
		}
		if (com == okCommand) {


			this.firstInput=phoneFields[0].getString();
			this.secondInput=phoneFields[1].getString();

			// Both inputs must be identical and exactly 11 characters long. Two equal 10-character
			// strings, or two 11-character strings that differ by one digit, leave numbersMatch
			// false and lead to the alert.
			if(this.firstInput.compareTo(this.secondInput)==0)
				if(this.firstInput.length()==11)
					this.numbersMatch=true;
			if(this.numbersMatch)
			{
				GameCore.screenState = 13;
				// The value is read from the first field again; it equals firstInput, since
				// nothing runs between the two reads.
				GameCore.phoneNumber=phoneFields[0].getString();
				System.out.println("in command Main.moto_phone:"+GameCore.phoneNumber);
				Display.getDisplay(this.midlet).setCurrent(Midlet.game);
			}
			else{

			    Display.getDisplay(this.midlet).setCurrent(errorAlert);
			    // The back command is attached to the alert with this object as its listener, so
			    // pressing it reaches the backCommand branch and re-shows the form.
			    errorAlert.addCommand(backCommand);
			    errorAlert.setCommandListener(this);

			}



		} else if (com == backCommand) {

			Display.getDisplay(this.midlet).setCurrent(this.form);

		}
	}
}

package danger.app;

/*
	This is the info needed to send an alarm event to an
	application.	Nodes are inserted into a doubly-linked
	list in the mAlarms AlarmDispatcher element.
*/
class AlarmNode
	{
		// list piece needed
		AlarmNode	prev;
		AlarmNode	next;
		/**
		 * True only while linked into the dispatcher's list.
		 */
		boolean		active;

		// event piece
		int			wake;
		Listener	target;
		Application	app;
		int			data;
		Object		context;
	}

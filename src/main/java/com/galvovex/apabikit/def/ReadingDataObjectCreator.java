/*
 * Lazily created single factory for highlight, underline, cross-out and note annotations. Every
 * identifiable object takes its id from one shared counter, so ids are unique across all four
 * kinds within this instance, while non-identifiable ones get -1. Optional flags stamp the
 * creation time and apply the stored default color for the kind.
 */
package com.galvovex.apabikit.def;

import java.util.Calendar;

public class ReadingDataObjectCreator
{
	private static ReadingDataObjectCreator mInstance = null;
	/**
	 * Next id to hand out; only the boolean-based creators advance it, and the int-id overloads
	 * leave it alone.
	 */
	private int mCountOfIdentifiable = 0;
	/**
	 * Default colors applied when an annotation is created with withColor set; nothing in this
	 * class changes them after construction.
	 */
	private int mCustomColorOfCrossOut = -65536;
	private int mCustomColorOfHighlight = -4239;
	private int mCustomColorOfUnderLine = -65536;

	private ReadingDataObjectCreator()
	{
	}

	public static ReadingDataObjectCreator getInstance()
	{
		if (mInstance == null)
			mInstance = new ReadingDataObjectCreator();
		return mInstance;
	}

	private void setTime(BaseData data)
	{
		// Creation time is the current moment from the default calendar.
		data.creationTime = Calendar.getInstance().getTime();
	}

	public DeleteLine createDeleteline(int id)
	{
		// Passing an explicit id bypasses the shared counter, so it can repeat an id already
		// handed out.
		return new DeleteLine(id);
	}

	public DeleteLine createDeleteline(boolean identifiable)
	{
		// The single flag drives both identity and time stamping, so an identifiable line is
		// always timestamped and colored.
		return createDeleteline(identifiable, identifiable);
	}

	public DeleteLine createDeleteline(boolean identifiable, boolean withTime)
	{
		return createDeleteline(identifiable, withTime, true);
	}

	public DeleteLine createDeleteline(boolean identifiable, boolean withTime, boolean withColor)
	{
		int id;
		if (identifiable)
        {
            // Post-increment hands out the current count; after two identifiable creations of any
            // kind, the next id is 2.
            id = mCountOfIdentifiable++;

        }
		else
        {
            id = -1;
        }

		DeleteLine line = new DeleteLine(id);

		if (withTime)
			setTime(line);
		if (withColor)
			line.setColor(getColor4CreatingCrossOut());
		return line;
	}

	public Highlight createHighlight(int id)
	{

		return new Highlight(id);
	}

	public Highlight createHighlight(boolean identifiable)
	{
		return createHighlight(identifiable, identifiable);
	}

	public Highlight createHighlight(boolean identifiable, boolean withTime)
	{
		return createHighlight(identifiable, withTime, true);
	}

	public Highlight createHighlight(boolean identifiable, boolean withTime, boolean withColor)
	{
		int id;
		if (identifiable)
        {
            id = this.mCountOfIdentifiable;
            this.mCountOfIdentifiable = (id + 1);

        }
		else
        {
            id = -1;
        }


		Highlight highlight = new Highlight(id);
		if (withTime)
			setTime(highlight);
		if (withColor)
			highlight.color = getColor4CreatingHighlight();

		return highlight;
	}

	public Note createNote(boolean identifiable)
	{
		// Notes take no color, so the two-flag version is the fullest form.
		return createNote(identifiable, identifiable);
	}

	public Note createNote(boolean identifiable, boolean withTime)
	{
		int id;
		if (identifiable)
        {
            id = this.mCountOfIdentifiable;
            this.mCountOfIdentifiable = (id + 1);

        }
		else
        {
            id = -1;
        }

		Note note = new Note(id);
		if (withTime)
			setTime(note);

		return note;
	}

	public UnderLine createUnderline(int id)
	{
		return new UnderLine(id);
	}

	public UnderLine createUnderline(boolean identifiable)
	{
		return createUnderline(identifiable, identifiable);
	}

	public UnderLine createUnderline(boolean identifiable, boolean withTime)
	{
		return createUnderline(identifiable, withTime, true);
	}

	public UnderLine createUnderline(boolean identifiable, boolean withTime, boolean withColor)
	{
		int id;
		if (identifiable)
        {
            id = this.mCountOfIdentifiable;
            this.mCountOfIdentifiable = (id + 1);

        }
		else
        {
            id = -1;
        }


		UnderLine line = new UnderLine(id);

		if (withTime)
			setTime(line);
		if (withColor)
			line.setColor(getColor4CreatingUnderline());

		return line;
	}

	public int getColor4CreatingCrossOut()
	{
		return this.mCustomColorOfCrossOut;
	}

	public int getColor4CreatingHighlight()
	{
		return this.mCustomColorOfHighlight;
	}

	public int getColor4CreatingUnderline()
	{
		return this.mCustomColorOfUnderLine;
	}
}

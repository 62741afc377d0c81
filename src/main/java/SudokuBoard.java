/**
 * Stores an osSize-by-osSize grid of Cell objects, osSize being isSize squared, in a flat
 * row-major array where cell (r,c) sits at r*osSize+c. Boards come empty, from a grid file, from
 * an int array, or as a deep copy. setValue places a value and strikes it from the candidate lists
 * of the row, column and subsquare peers. The file and array constructors set cells directly, so
 * updateLists must run before candidates are relied on.
 */
class SudokuBoard
{
    public static final String version = "SudokuBoard\t\tJava V1.0\t\tJ.Q.Sample";

    int isSize;			// Size of inner grid squares
    int osSize;			// OuterSquare size
    Cell[] gridArray;		// Binding of gridArray to this instance


    public SudokuBoard(int s)
    {
	isSize = s;
	osSize = isSize*isSize;
	gridArray = new Cell[osSize*osSize];
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
		gridArray[r*osSize+c] = new Cell(r,c,osSize);
    }

    /**
     * Reads the size, then up to osSize squared integers row by row; once the tokens run out or a
     * non-integer is met, the remaining cells stay empty, so trailing comment text is harmless.
     */
    public SudokuBoard(String sudokuFileName)
    {
	java.util.Scanner in = null;

	try
	{
	    in = new java.util.Scanner(new java.io.FileInputStream(sudokuFileName));
	} catch (java.io.FileNotFoundException e)
	  {
	      System.err.println(new StringBuffer().append("SudokuBoard Error Opening file ").append(sudokuFileName).toString());
	      System.err.println(e);
	      System.exit(1);
	  }
	isSize = in.nextInt();
	if (isSize <= 0)
	{
	    System.err.println(new StringBuffer().append("SudokuBoard creation ERROR\n\tCannot read inner grid size from ").append(sudokuFileName).toString());
	    System.exit(2);
	}
	
	osSize = isSize*isSize;
	gridArray = new Cell[osSize*osSize];
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
	    {
		gridArray[r*osSize+c] = new Cell(r,c,osSize);
		if (in.hasNextInt())
		{
		    int v = in.nextInt();
		    // Cell.setValue ignores values that are negative or above osSize, leaving that cell
		    // empty.
		    if (v!= Cell.EMPTY)
			cell(r,c).setValue(v);
		}
	    }
	in.close();
    }

    /**
     * Each Cell is copied with its value and candidates, so later changes to this board never
     * reach the other; the solver relies on this when trying a guess.
     */
    public SudokuBoard(SudokuBoard other)
    {
	isSize = other.subsquareSize();
	osSize = isSize*isSize;
	gridArray = new Cell[osSize*osSize];
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
		gridArray[r*osSize+c] = new Cell(other.cell(r,c));
    }

    // package friendly
    SudokuBoard(int n, int[] init)
    {
	isSize = n;
	osSize = isSize*isSize;
	gridArray = new Cell[osSize*osSize];
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
	    {
		gridArray[r*osSize+c] = new Cell(r,c,osSize);
		cell(r,c).setValue(init[r*osSize+c]);
	    }
    }

    public void updateLists()
    {
	// Every cell must be reset before any value is re-applied; interleaving the two would let a
	// later reset restore candidates that an earlier value had struck.
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
		cell(r,c).reset();
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
	    {
		int v = getValue(r,c);
		if (v!= Cell.EMPTY)
		    setValue(r,c,v);
	    }
    }

    public Cell cell(int r, int c)
    {
	if (validCoordinates(r,c))
	    return gridArray[r*osSize+c];
	return null;
    }

    public int getValue(int r, int c) 
    {
	if (validCoordinates(r,c))
	    return cell(r,c).getValue();
	else
	    return Cell.INVALID;
    }

    public void setValue(int r, int c, int v)
    {
	if (validCoordinates(r,c))
	{
	    cell(r,c).setValue(v);
	    // Only peers lose v; the cell's own candidate list is untouched, and setting EMPTY
	    // restores nothing, so lists are rebuilt with updateLists.
	    if (v != Cell.EMPTY)
	    {
		for (int nc = 0;nc<osSize;nc++)
		    if (nc != c)
			cell(r,nc).removePossibleValue(v);
		for (int nr = 0;nr<osSize;nr++)
		    if (nr != r)
			cell(nr,c).removePossibleValue(v);
		for (int cr = 0; cr<isSize;cr++)
		    for (int cc = 0;cc<isSize;cc++)
		    {
			// Integer division rounds down to the subsquare's first row or column: with isSize 3
			// and r 7, 7/3*3 is 6, covering rows 6 to 8.
			int nr = r/isSize*isSize+cr;
			int nc = c/isSize*isSize+cc;
			if (r != nr || c != nc)
			    cell(nr,nc).removePossibleValue(v);
		    }
	    }
	}
    }

    public boolean isValid()
    {
	// Check for a possible solution of the board
	boolean ok = true;

	// The '&& ok' in each loop condition stops the scan at the first fault. Only filled cells are
	// checked, and an empty peer never equals a value of 1 or more.
	for (int r=0;r<osSize && ok;r++)
	    for (int c=0;c<osSize && ok;c++)
		if (cell(r,c).getValue() != Cell.EMPTY)
		{
		    if (cell(r,c).getValue() <1 ||
			cell(r,c).getValue() > osSize)
			ok = false;
		    for (int nc=0;nc<osSize && ok;nc++)
			if (c!=nc && cell(r,c).getValue() == cell(r,nc).getValue())
			    ok = false;
		    for (int nr=0;nr<osSize && ok;nr++)
			if (r!=nr && cell(r,c).getValue() == cell(nr,c).getValue())
			    ok = false;
		    for (int cr=0;cr<isSize && ok;cr++)
			for (int cc=0;cc<isSize && ok;cc++)
			{
			    int nr = r/isSize*isSize+cr;
			    int nc = c/isSize*isSize+cc;
			    if ((r!=nr || c!=nc) &&
				cell(r,c).getValue() == cell(nr,nc).getValue())
				ok = false;
			}
		}
	return ok;
    }

    public boolean isFull()
    {
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
	    {
		int v = cell(r,c).getValue();
		if (v == Cell.EMPTY ||
		    v == Cell.INVALID)
		    return false;
	    }
	return true;
    }
 
    public String toString()
    {
	StringBuffer out = new StringBuffer();

	out.setLength(0);
	addLine(out);
	for (int r=0;r<osSize;r++)
	{
	    for (int c=0;c<osSize;c++)
	    {
		// Each cell takes four characters: '|' at a subsquare's left edge or a space, then the
		// value right-aligned in three, so 7 gives "  7", 12 gives " 12" and an empty cell "  .".
		out.append((c%isSize == 0) ? '|':' ');
		if (cell(r,c).getValue() == Cell.EMPTY)
		    out.append("  .");
		else // Hack to get non blank output
		{
		    if (cell(r,c).getValue() < 10)
			out.append(' ');
		    out.append(' ');
		    out.append(cell(r,c).getValue());
		}
	    }
	    out.append("|\r\n");
	    if ((r+1)%isSize == 0)
		addLine(out);
	}
	return out.toString();
    }

    public long crc()
    {
	java.util.zip.CRC32 crc = new java.util.zip.CRC32();

	crc.reset();
	for (int r=0;r<osSize;r++)
	    for (int c=0;c<osSize;c++)
		crc.update(cell(r,c).getValue());
	return crc.getValue();
    }

    public int subsquareSize()
    {
	return isSize;
    }

    public int squareSize()
    {
	return osSize;
    }

    private boolean validCoordinates(int r,int c)
    {
	if (
	    0<=r && r<osSize &&
	    0<=c && c<osSize)
	return true;
	return false;
    }

    private void addLine(StringBuffer out)
    {
	out.append('-');
	for (int i=0;i < osSize;i++)
	    out.append("----");
	out.append("\r\n");
    }

}

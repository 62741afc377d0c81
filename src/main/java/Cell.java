class Cell
{
    public static final String version = "Cell\t\tJava V1.0\t\tJ.Q.Sample";

    public static final int EMPTY = 0;
    public static final int INVALID = -1;

    private int gridRow;
    private int gridCol;
    private int givenValue;	// Value from grid
    private int maxValue;
    /**
     * Indexed by value 1..maxValue; slot 0 (EMPTY) is never true, so the array has maxValue+1
     * entries.
     */
    private boolean possible[];
    private int possibleCount;
    private java.util.Random rand;

    public Cell(int r, int c)
    {
	setUp( r,c, 9);
    }

    public Cell(int r, int c, int s)
    {
	setUp(r,c,s);
    }

    public Cell(Cell other)
    {
	setUp( other.row() ,other.col(), other.maxPossibleValue());
	givenValue = other.givenValue;
	// The copy's array was sized from other's maxValue, so both arrays have the same length.
	for (int i=0;i<=maxValue;i++)
	    possible[i] = other.possible[i];
	possibleCount    = other.possibleCount;
    }

    private void setUp(int r, int c, int s)
    {
	gridRow = r;
	gridCol = c;
	maxValue = s;
	givenValue = EMPTY;
	possible = new boolean[maxValue+1];
	reset();
	rand = new java.util.Random();
    }

    public int row()
    {
	return gridRow;
    }

    public int col()
    {
	return gridCol;
    }

    public int getValue()
    {
	return givenValue;
    }

    public boolean isPossibleValue(int v)
    {
	// Values outside 1..maxValue are never possible. This avoids an index error for 0, -1 or
	// oversized values.
	return (1<=v && v<=maxValue && possible[v]);
    }

    public void reset()
    {
	possible[EMPTY] = false;
	for (int i = 1; i<=maxValue;i++)
	    possible[i] = true;
	possibleCount = maxValue;
    }

    public void setValue(int v)
    {
	// Out-of-range values are ignored and the previous value is kept.
	if (v==EMPTY || (1<=v && v<=maxValue))
	    givenValue = v;
    }

    // Remove a possible value from the list
    // Return value is updated count of list
    public int removePossibleValue(int v)
    {
	// The guard keeps possibleCount equal to the number of true slots, so removing a value twice
	// counts only once.
	if (1<=v && v<=maxValue && possible[v])
	{
	    possible[v] = false;
	    --possibleCount;
	}
	return possibleCount;
    }

    // Reinsert a possible value to the list
    public int addPossibleValue(int v)
    {
	if (1<=v && v<=maxValue && !possible[v])
	{
	    possible[v] = true;
	    possibleCount++;
	}
	return possibleCount;
    }

    public int count()
    {
	return possibleCount;
    }

    public int getPossibleValue()
    {
	// Choose a random element from the possible list
	if (possibleCount >0)
	    return getPossibleValue(rand.nextInt(possibleCount));
	// No candidates left.
	return INVALID;
    }

    /**
     * nth is zero-based over the candidates in ascending order. For example, with candidates
     * {2,5,7}, nth 1 gives 5. An nth outside 0..count-1 gives INVALID.
     */
    public int getPossibleValue(int nth)
    {
	int v = maxValue+1;
	if (0<=nth && nth <possibleCount)
	    for (v=1;v<=maxValue;v++)
	    {
		if (possible[v])
		    nth--;
		if (nth == -1)
		    break;
	    }
	return (v<=maxValue ? v:INVALID);
    }
   
    public int maxPossibleValue()
    {
	return maxValue;
    }

    public String toString()
    {
	StringBuffer result = new StringBuffer();
	// Usual inefficiency of '+' concatenation on strings, use string buffers
	
	result.setLength(0);
	result.append(new StringBuffer().append("(").append(gridRow).append(",").append(gridCol).append("):").toString());
	if (givenValue == EMPTY)
	    result.append("  ");
	else // Hack to get non blank output
	    result.append(givenValue);
	result.append(':');
	for (int i = 1; i<=maxValue;i++)
	    if (possible[i])
	    {
		result.append(' ');
		result.append(i);
	    }
	return result.toString();
    }
    
}

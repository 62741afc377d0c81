/**
 * Solves a board by backtracking. solveBoard resets the counters, rejects invalid boards, works on
 * a copy with rebuilt candidate lists, and calls seekSolution recursively. Each level first runs
 * firstCut, which fills forced cells in place and returns the empty cell with fewest candidates,
 * then tries each of its candidates on a fresh copy. In single-solution mode a wall-clock limit
 * ends a run, and solveBoard restarts with random candidate order and more time. In all-solutions
 * mode every solution is counted and the search goes on, so null is returned.
 */
public class SudokuSolver
{
    static final String version = "SudokuSolver\t\tJava V6.2 July 2014\t\tJ.Q.Sample";

    static final int _RERUN_TIMEOUT_ = 1;	// seconds before giving up on a solution attempt
    static final int _GIVEUP_TIMEOUT_ = 30;
    private long solutionCount;
    /**
     * Counts seekSolution calls including the root, so getValuesTestedCount subtracts one to count
     * only guessed values; likewise the root runs at depth 1, hence the minus one in getMaxDepth.
     */
    private long solverCount;
    private int depth;
    private int maxDepth;
    private long badValueCount;
    private boolean findAllSolutions = false;
    private boolean limitOutput = false;
    private boolean useRandom;
    private boolean useTimer;
    private int timeAllowed;
    private java.util.Date startTime ;
    private boolean timedOut;
    private int reRuns;

    public SudokuBoard solve(SudokuBoard sb, boolean findMultipleSolutions, boolean inhibitSolutionOutput)
    {
	findAllSolutions = findMultipleSolutions;
	limitOutput = inhibitSolutionOutput;

	return solveBoard(sb);
    }

    public SudokuBoard solve(String fileName, boolean findMultipleSolutions, boolean inhibitSolutionOutput)
    {
	SudokuBoard sb = new SudokuBoard(fileName);
	findAllSolutions = findMultipleSolutions;
	limitOutput = inhibitSolutionOutput;

	return solveBoard(sb);
    }

    public long getValuesTestedCount()
    {
	return solverCount-1;
    }

    public long getMaxDepth()
    {
	return maxDepth-1;
    }

    public long getBlindAlleysCount()
    {
	return badValueCount;
    }

    public long getSolutionCount()
    {
	return solutionCount;
    }

    void printBoard(SudokuBoard someBoard)
    {
	if (someBoard != null)
	    System.out.print(someBoard.toString());
	else
	    System.out.println("<Null Board Pointer>");
    }
    
    private SudokuBoard solveBoard(SudokuBoard sb)
    {
	solutionCount = 0;
	depth = 0;
	maxDepth = 0;
	solverCount = 0;
	badValueCount = 0;
	
	useRandom = false;
	reRuns = 0;
	timedOut = false;
	SudokuBoard solution = null;

	if (!sb.isValid())
	    return solution;

	if (!findAllSolutions)
	{
	    useTimer = true;
	    timeAllowed = _RERUN_TIMEOUT_;
	    // The one-second base is scaled by 2*(isSize-3) above size 3: isSize 4 gives 2 seconds, 5
	    // gives 4, 6 gives 6.
	    if (sb.subsquareSize() > 3)
		timeAllowed *= 2*(sb.subsquareSize()-3);
	    startTime = new java.util.Date();
	}
	else
	{
	    useTimer = false;
	    timeAllowed = -1;
	}
	
	// Solve this board ...
	SudokuBoard UserGrid = new SudokuBoard(sb);
	// Working on a copy leaves the caller's board unchanged; updateLists is needed because boards
	// from a file or array carry full candidate lists.
	UserGrid.updateLists();
	solution = seekSolution(UserGrid);

	// If no solution, and timed out, try with different values preference
	while (timedOut && solution == null)
	{
	    UserGrid = new SudokuBoard(sb);
	    UserGrid.updateLists();
	    reRuns++;
	    useRandom = true;
	    timeAllowed *=2;
	    timedOut = false;
	    startTime = new java.util.Date();
	    solution = seekSolution(UserGrid);
	}
	
	return solution;
    }

    /**
     * Returns the solved board, which is sb itself once firstCut has filled it, or null. firstCut
     * changes sb in place, so callers pass a copy.
     */
    private SudokuBoard seekSolution(SudokuBoard sb)
    {
	Cell first;
	SudokuBoard solution;
	int guess;

	solverCount++;
	depth++;
	if (depth > maxDepth)
	    maxDepth = depth;
	
	// prune search by highest probability search order
	first = firstCut(sb);

	if (first == null)
	{
	    // no free cells found, solved!
	    solutionCount++;
	    // With -q only the first and every ten-millionth solution is printed, e.g. solution
	    // 20000000.
	    if (findAllSolutions &&
		(!limitOutput || solutionCount == 1 || solutionCount % 10000000 == 0))
	    {
		System.out.println(new StringBuffer().append("Solution No ").append(solutionCount).toString());
		printBoard(sb);
		System.out.println(new StringBuffer().append("crc: ").append(sb.crc()).toString());
	    }
	    // Returning null in all-solutions mode makes each caller's loop go on to its next
	    // candidate, so the whole search tree is enumerated.
	    if (findAllSolutions)
	    {
		solution = null;
	    }
	    else
		solution = sb;
	}
	else
	{
	    if (first.count() == 0)
	    {
		// dead end, can't solve
		solution = null;
		badValueCount++;
	    }
	    else
	    {
		// Time is checked only at branching cells; once timedOut is set, the loop at every level
		// stops and null flows back up to solveBoard.
		if (useTimer &&
		    ((new java.util.Date().getTime() - startTime.getTime()) / 1000) > timeAllowed)
		{
		    timedOut = true;
		    Thread.currentThread().yield();
		}
		// recurse to solve ...
		solution = null;
		while (first.count() > 0 &&
		       solution == null && !timedOut)
		{
		    // The copy is taken before the guess so sb stays unchanged for the next candidate.
		    // Removing the guess from first, a cell of sb, tries each candidate once and ends the
		    // loop.
		    SudokuBoard usb = new SudokuBoard(sb);
		    if (useRandom)
				guess = first.getPossibleValue();
			else
				guess = first.getPossibleValue(0);
		    first.removePossibleValue(guess);
		    usb.setValue(first.row(), first.col(), guess);
		    solution = seekSolution(usb);
		}
	    }
	}
	
	depth--;
	return solution;
    }

    /**
     * Repeats column-major scans while any scan placed a value, since each placement shrinks
     * peers' lists and can force new cells. Returns a cell with no candidates at once, null when
     * no empty cell remains, or else the first-found cell with fewest candidates from the final
     * scan.
     */
    private Cell firstCut(SudokuBoard grid)
    {
	// Makes an analysis of the grid trying to prune it by finding definite
	// starter cells.
	Cell best = null;
	boolean progress = true;
	while (progress)
	{
	    progress = false;
	    best = null;
	    for (int col = 0; col < grid.squareSize(); col++)
		for (int row = 0; row < grid.squareSize(); row++)
		{
		    int nval;
		    if (grid.cell(row, col).getValue() ==
			Cell.EMPTY)
			switch (grid.cell(row, col).count())
			{
			case 0:
			    // If find a dead cell, return pointer to that
			    // cell
			    return grid.cell(row, col);
			case 1: // Theres only one possible value for this cell
			    grid.setValue(row, col, grid.cell(row, col).getPossibleValue());
			    progress = true;
			    break;
			default:
			    if ((nval = checkUniqPossValue(grid, row, col)) != 
				Cell.EMPTY)
			    {
				grid.setValue(row,col,nval);
				progress = true;
				break;
			    }
			    else
			    {
				if ( best == null || grid.cell(row, col).count() < best.count())
				    best = grid.cell(row, col);
			    }
			}
		}
	}
	return best;
    }

    /**
     * For each candidate in ascending order, returns it if no other empty cell in the row, else
     * the column, else the subsquare still allows it. For example, with candidates {3,8}, if some
     * row peer allows 3 but none allows 8, it returns 8. Returns EMPTY if none qualifies.
     */
    private int checkUniqPossValue(SudokuBoard board, int row, int col)
    {
	for (int which = 0; which < board.cell(row, col).count(); which++)
	{
	    int val = board.cell(row, col).getPossibleValue(which);
	    boolean uniq = true;
	    /* Look across the row for another empty square that could contain the value */
	    for (int i = 0; uniq && i < board.squareSize(); i++)
		if ( i != col &&
		    board.cell(row, i).getValue() == Cell.EMPTY &&
		    board.cell(row, i).isPossibleValue(val))
		    uniq = false;
	    if (uniq)
		return val;
	    uniq = true;
	    /* Look down the column for another empty square that could contain the value */
	    for (int i = 0; uniq && i < board.squareSize(); i++)
		if ( i != row &&
		    board.cell(i, col).getValue() == Cell.EMPTY &&
		    board.cell(i, col).isPossibleValue(val))
		    uniq = false;
	    if (uniq)
		return val;
	    uniq = true;
	    /* Look in the subsquare for another empty square that could contain the value */
	    for (int i = 0; uniq && i < board.subsquareSize(); i++)
		for (int j = 0; uniq && j < board.subsquareSize(); j++)
		{
		    int x = row/board.subsquareSize()*board.subsquareSize() + i;
		    int y = col/board.subsquareSize()*board.subsquareSize() + j;
		    if ((x != row || y != col) &&
			(board.cell(x, y).getValue() == Cell.EMPTY &&
			 board.cell(x, y).isPossibleValue(val)))
			uniq = false;
		}
	    if (uniq)
		return val;
	}
	return Cell.EMPTY;
    }
    
}

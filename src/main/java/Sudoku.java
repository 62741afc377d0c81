/**
 * Runs the solver from the command line: reads flags and a grid file name, checks that the file
 * starts with a positive integer, builds and prints the board, rejects it if it holds duplicates,
 * and passes it to SudokuSolver. It then prints the single solution or that none exists, or with
 * -m only the solution count, followed by the search metrics. The exit status is 0, 1 for an
 * unusable file, or 2 for a grid with duplicates.
 */
class Sudoku
{
    public static final String version = "Soduku\t\tJava V6.2 July 2014\t\tJ.Q.Sample";

    public static void main(String[] args)
    {
	String sudokuFileName = "SDKinput.txt";
	boolean findMultipleSolutions = false;
	boolean inhibitSolutionOutput = false;
	java.util.Scanner in;
	SudokuSolver solver;
	SudokuBoard grid;
	SudokuBoard solution = null;
	int returnValue = 0;
	int argcnt = 0;
	
	// Parse Command Line
	for (argcnt=0;argcnt < args.length;argcnt++)
	{
	    // An empty argument maps to a space and so falls to the default branch. Any argument not
	    // starting with '-' or '/' becomes the file name, so the last one wins; for example "-m
	    // a.txt b.txt" solves b.txt.
	    switch (args[argcnt].isEmpty() ? ' ' : args[argcnt].charAt(0))
	    {
	    default:
		sudokuFileName = args[argcnt];
		break;
	    case '-':
	    case '/':
		// The letter after the prefix is matched case-insensitively; unknown options and a bare
		// prefix are ignored. The -q flag only changes output when -m is also given.
		switch (Character.toLowerCase(args[argcnt].length() < 2 ? ' ' : args[argcnt].charAt(1)))
		{
		case '?':
		case 'h':
		    help();
		    // Help ends the process at once with status 0, skipping any later arguments.
		    System.exit(returnValue);
		    break;
		case 'm':
		    findMultipleSolutions = true;
		    break;
		case 'q':
		    inhibitSolutionOutput = true;
		    break;
		}
		break;
	    }
	}
	
	// Check if file opens correctly
	try
	{
	    in = new java.util.Scanner(new java.io.FileInputStream(sudokuFileName));
	} catch (java.io.FileNotFoundException e) { in = null; }
	
	// The short-circuit order matters: nextInt is read only after hasNextInt confirms an integer,
	// so a missing file, a non-numeric first token and a size of zero or less all reach this
	// message.
	if (in == null || !in.hasNextInt() || in.nextInt() <= 0)
	{
	    System.out.println(new StringBuffer().append("\r\n*** SUDOKU Command Line Error:\r\nFile \"").append(sudokuFileName).append("\" not found, no read access or ").append("has incorrect format.\r\n\r\n").toString());
	    help();
	    returnValue = 1;
	}
	else	// Solve Sudoku ...
	{
	    // The board constructor reopens and parses the file from the start, so this scanner only
	    // probes the format.
	    in.close();
	    grid = new SudokuBoard(sudokuFileName);
	    in = null;
	    solver = new SudokuSolver();
	    System.out.println(new StringBuffer().append("Solving Sudoku Grid: ").append(sudokuFileName).toString());
	    solver.printBoard(grid);
	    // Checked here so that a duplicate gets its own message and status 2, rather than the
	    // solver's null, which would read as no solution.
	    if (!grid.isValid())
	    {
		System.out.println("Invalid Starting Grid contains at least one duplicate in\r\na row, column or a subsquare. There is no possible solution.");
		returnValue = 2;
	    }
	    else
	    {
		// With -m the solver returns null after counting every solution, so the count is reported
		// instead of a board.
		solution = solver.solve(grid, findMultipleSolutions, inhibitSolutionOutput);
		if (findMultipleSolutions)
		    System.out.println(new StringBuffer().append("There were ").append(solver.getSolutionCount()).append(" Solutions to file ").append(sudokuFileName).toString());
		else
		    if (solution != null)
		    {
			System.out.println("A Solution Found:");
			solver.printBoard(solution);
		    }
		    else
			System.out.println("Sorry, there is no solution to this Sudoku grid.");
		System.out.println(new StringBuffer().append("Metrics: ").append(solver.getValuesTestedCount()).append(" values were trialled to a depth of ").append(solver.getMaxDepth()).append("\r\n         there were ").append(solver.getBlindAlleysCount()).append(" unsuccessful search paths.").toString());
	    }
	}
	System.exit(returnValue);
    }
    
    private static void help()
    {
	System.out.println("Soduku\t\tJava V6.2 July 2014\t\tJ.Q.Sample\r\n\r\nJava Program to Solve Sodoku Puzzles.\n\r\nCommand: Sudoku  [-m [-q] ] [ gridFileName ]\r\n\r\nWhere optional -m specifies multiple(all) solutions to be found.\r\n-q specifies quietly: printing only every 10,000,000th solution.\r\nWhere the gridfile specifies the size and contents of the Sudoku\r\ngrid to solve. The format of the grid file must commence with a\r\nPositive integer the size of the inner grid square (usually 3)\r\nFollowed by the starting grid values as Positive integers, with\r\n0 representing no value.  Comments may follow the above data.\r\nEG: For a Sudoku grid with 2x2 inner squares, (4x4 outer square):\r\n\r\n         2\r\n         4 0  0 0\r\n         0 1  0 0\r\n         0 0  3 0\r\n         3 0  0 2\r\n\r\n         Very simple grid - Canberra Times, 12Jun2005\r\n\r\nIf gridFileName is not specified on the command line, default file is\r\nSDKinput.txt.  See SDKinput.txt for an example size 3 (9x9 grid) spec.\r\n");
    }
}

package com.mibevia.client.ui.dialogs;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class SpringUtilities {

	/**
	 * Lays out the first rows x cols children of a SpringLayout container as a grid, filled row by
	 * row. Each column is as wide as its widest cell and each row as tall as its tallest. The grid
	 * starts at (initialX, initialY) with xPad between columns and yPad between rows, and the
	 * parent's right and bottom edges are tied to the grid, with one pad as margin. For example, a
	 * 2 x 2 grid of 40x20 cells at (6, 6) with pads of 6 gives a 98x58 parent.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
	{
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int col = 0; col < cols; col++)
		{
			Spring width = Spring.constant(0);
			for (int row = 0; row < rows; row++)
				width = Spring.max(width, layout.getConstraints(parent.getComponent(row * cols + col)).getWidth());

			for (int row = 0; row < rows; row++)
			{
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(row * cols + col));
				cell.setX(x);
				cell.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int row = 0; row < rows; row++)
		{
			Spring height = Spring.constant(0);
			for (int col = 0; col < cols; col++)
				height = Spring.max(height, layout.getConstraints(parent.getComponent(row * cols + col)).getHeight());

			for (int col = 0; col < cols; col++)
			{
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(row * cols + col));
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints parentCons = layout.getConstraints(parent);
		parentCons.setConstraint(SpringLayout.EAST, x);
		parentCons.setConstraint(SpringLayout.SOUTH, y);
	}
}

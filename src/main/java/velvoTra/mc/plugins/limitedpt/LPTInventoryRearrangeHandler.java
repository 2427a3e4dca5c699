/*
 * Lets players combine Limited PowerTools in inventories by pooling their cast charges rather than
 * using vanilla stacking. Clicking an LPT cursor onto an LPT of the same material merges them, but
 * only if their commands, sound, cooldown and charge limit match; otherwise the click is denied
 * with a message. Dragging an LPT cursor merges one cursor item into each LPT slot. Both paths go
 * through stack, which recomputes the amount and the top item's charges.
 */
package velvoTra.mc.plugins.limitedpt;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

public class LPTInventoryRearrangeHandler implements Listener {

	public static LPTInventoryRearrangeHandler INSTANCE = new LPTInventoryRearrangeHandler();
	private LPTInventoryRearrangeHandler() {};
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// Assumes the clicker is a Player; the cast throws for any other HumanEntity.
		Player player = (Player) event.getWhoClicked();
		if (LimitedPowerTool.isLPT(event.getCurrentItem()) && LimitedPowerTool.isLPT(event.getCursor())) {
			if (event.getCurrentItem().getType() == event.getCursor().getType()) {
				//Pair two Limited PowerTools
				LPTItem current = new LPTItem(event.getCurrentItem());
				LPTItem cursor = new LPTItem(event.getCursor());
				
				// Command lists are compared as sets in both directions, so order and duplicates
				// don't matter, while sound, cooldown and max charges must be equal.
				if (current.commandsLeft.containsAll(cursor.commandsLeft) && cursor.commandsLeft.containsAll(current.commandsLeft) && current.commandsRight.containsAll(cursor.commandsRight) && cursor.commandsRight.containsAll(current.commandsRight) && current.commandsBoth.containsAll(cursor.commandsBoth) && cursor.commandsBoth.containsAll(current.commandsBoth) && current.sound == cursor.sound && current.cooldown == cursor.cooldown && current.maxCastCharges == cursor.maxCastCharges) {
					//Stack those.
					if (event.isShiftClick()) {
						event.setResult(Event.Result.DENY);
					}
					else if (event.isLeftClick()) {
						//Merge cursor into current, remove cursor
						
						event.setCurrentItem(stack(current, cursor).parent);
						event.setCursor(new ItemStack(Material.AIR));
						
						// Denied so the vanilla click action isn't applied on top of the manual
						// merge just written.
						event.setResult(Event.Result.DENY);
					}
					else if (event.isRightClick()) {
						//Merge cursor into current, remove 1 cursor
						
						LPTItem cursorClone = new LPTItem(cursor.parent.clone());
						cursorClone.parent.setAmount(1);
						cursorClone.populate();
						
						if (cursor.parent.getAmount() == 1) cursor.parent.setType(Material.AIR);
						cursor.parent.setAmount(cursor.parent.getAmount()-1);
						
						event.setCurrentItem(stack(current, cursorClone).parent);
						event.setCursor(cursor.parent);
						
						event.setResult(Event.Result.DENY);
					}
				}
				else {
					event.setResult(Event.Result.DENY);
					player.sendMessage("You cannot stack those Limited PowerTools.");
				}
			}
		}
		else if (LimitedPowerTool.isLPT(event.getCurrentItem()) && event.getCursor().getType() == Material.AIR) {
			if (event.getClick() == ClickType.DOUBLE_CLICK) {
			}
		}
	}
	
	@EventHandler
	public void onInventoryDrag(InventoryDragEvent event) {
		if (LimitedPowerTool.isLPT(event.getOldCursor())) {
			// Each slot the drag fills with an LPT receives one item from the old cursor, merged
			// the same way as a right click.
			for (Map.Entry<Integer, ItemStack> entry : event.getNewItems().entrySet()) {
				if (LimitedPowerTool.isLPT(entry.getValue())) {
					//Merge cursor into current, remove 1 cursor
					LPTItem cursor = new LPTItem(event.getOldCursor());
					LPTItem current = new LPTItem(entry.getValue());
	
					LPTItem cursorClone = new LPTItem(cursor.parent.clone());
					cursorClone.parent.setAmount(1);
					cursorClone.populate();
					
					if (cursor.parent.getAmount() == 1) cursor.parent.setType(Material.AIR);
					cursor.parent.setAmount(cursor.parent.getAmount()-1);
					
					entry.setValue(stack(current, cursorClone).parent);
					event.setCursor(cursor.parent);
				}
			}
		}
	}
	
	/**
	 * Combines 2 Limited PowerTools
	 * @param target whose properties will be used and will receive stack
	 * @param active whose items will be absorbed; this item left untouched
	 * @return combined and rebuilt LPT, for convenience
	 */
	public LPTItem stack(LPTItem target, LPTItem active) {
		// A stack's total is its full items below plus the partial top item: 2 items at max 5 with
		// 3 charges hold 5*1+3 = 8.
		int currentStackUses = target.maxCastCharges * (target.parent.getAmount() - 1) + target.castCharges;
		int cursorStackUses = active.maxCastCharges * (active.parent.getAmount() - 1) + active.castCharges;
		
		int totalUses = currentStackUses + cursorStackUses;
		// Splits the pooled total back into full items and one top item: 8+4 = 12 with max 5 gives
		// top charges (11%5)+1 = 2 and size 12/5+1 = 3, i.e. 5+5+2; a total of 10 gives charges 5
		// and size 2.
		int newCastCharges = ((totalUses -1) % target.maxCastCharges) + 1;
		int newStackSize = (totalUses / target.maxCastCharges) + (newCastCharges == target.maxCastCharges?0:1);
		while (newCastCharges > target.maxCastCharges) newCastCharges -= target.maxCastCharges;
		
		//Apply changes to current
		target.parent.setAmount(newStackSize);
		target.castCharges = newCastCharges;
		// The lore and name must be rewritten from the new charges, or the next populate would
		// read the old values back.
		target.rebuild(); //Recondense, mostly to ensure standardization
		
		return target;
	}
	
}

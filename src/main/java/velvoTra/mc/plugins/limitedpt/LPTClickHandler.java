/*
 * Reacts to a player using a held Limited PowerTool. Without lpt.use it plays the configured fail
 * sound and sends an error. Inside the item's cooldown it plays the cooldown sound. Otherwise it
 * runs the item's commands through LPTItem.onUse and records the use time in the plugin's shared
 * lastUsed map. Every interaction with such an item is cancelled.
 */
package velvoTra.mc.plugins.limitedpt;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class LPTClickHandler implements Listener{
	public static LPTClickHandler INSTANCE = new LPTClickHandler();
	private LPTClickHandler(){};
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		
		if (LimitedPowerTool.isLPT(player.getItemInHand())) {
			if (player.hasPermission("lpt.use")) {
					LPTItem item = new LPTItem(player.getItemInHand());
					// cooldown is held in ticks, so a 1.5s cooldown is 30 and blocks use until
					// 30/20*1000 = 1500 ms after the stored time.
					if (LimitedPTPlugin.lastUsed.containsKey(player) && System.currentTimeMillis() <= LimitedPTPlugin.lastUsed.get(player) + ((long) (item.cooldown/20*1000))) {
						player.getWorld().playSound(player.getLocation(), Sound.valueOf(LimitedPTPlugin.getPlugin(LimitedPTPlugin.class).getConfig().getString("sound.use.cooldown")), 1f, 1f);
					}
					else {
						// Operator status is granted only around the command run and then set
						// back; because exceptions from onUse are caught below, the previous
						// status is restored even when a command throws.
						boolean opstatus = player.isOp();
						player.setOp(true);
						//Run commands
						try {
							item.onUse(player, event);
							// onUse may swap parent for an air stack when the last charge of the
							// last item is spent, so the hand is overwritten with whatever it
							// left.
							player.setItemInHand(item.parent);
							player.sendTitle(" ", ChatColor.DARK_AQUA + "[" + item.parent.getAmount() + "x " + ChatColor.AQUA + ChatColor.BOLD + item.castCharges + "/" + item.maxCastCharges + ChatColor.DARK_AQUA + "]");
							
							LimitedPTPlugin.lastUsed.remove(player);
							LimitedPTPlugin.lastUsed.put(player, System.currentTimeMillis());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						player.setOp(opstatus);
						
						player.getWorld().playSound(player.getLocation(), item.sound, 1f, 0.5f + LimitedPTPlugin.random.nextFloat());
					}
			}
			else {
				player.getWorld().playSound(player.getLocation(), Sound.valueOf(LimitedPTPlugin.getPlugin(LimitedPTPlugin.class).getConfig().getString("sound.use.fail")), 1f, 0.5f + LimitedPTPlugin.random.nextFloat());
				player.sendMessage(ChatColor.DARK_RED + "Error: You don't have permission to use Limited PowerTools. (lpt.use)");
			}
			
			event.setCancelled(true);
		}
	}
	
	class CancelTitle implements Runnable{
		protected Player player;
		public CancelTitle(Player player) {
			this.player = player;
		}
		@Override
		public void run() {
			player.resetTitle();
		}
	}
}
